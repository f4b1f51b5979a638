<#-- The help file that the .build editor's help link writes next to the active build configuration. -->
# Build configuration help
#
# A build configuration lists compiler arguments, one or more per line; lines starting with # are comments.
#
# +dvt_init                        starts a compilation of the files listed after it
# +dvt_init_auto                   finds the files to compile automatically
# +dvt_init+<compiler>             starts a compilation that reads the given compiler's arguments
# +dvt_prepend_init                arguments added at the start of every +dvt_init section
# +dvt_include_build+<file>        includes another build configuration
# +dvt_setenv+<NAME>=<value>       sets an environment variable used in the paths below
# +dvt_skip_compile+<pattern>      skips the files that match the pattern
# +dvt_ext_map+<language>+<ext>    maps a file extension to a language
# -f <file>                        reads more arguments from a file
<#if vlog>
# +incdir+<dir>                    adds a SystemVerilog include directory
# +define+<NAME>=<value>           defines a SystemVerilog macro
</#if>
<#if vhdl>
# -work <library>                  compiles the following VHDL files into the library
</#if>

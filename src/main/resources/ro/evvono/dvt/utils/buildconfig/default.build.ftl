<#-- The default build configuration written for a new project (DefaultBuildConfigGenerator). -->
# Default build configuration
<#if autoconfig>
# The files to compile are found automatically
+dvt_init_auto
<#else>
# List the files to compile, one per line, after the +dvt_init directive
+dvt_init
</#if>

/*
 * Groups a directive string with its antlr Token and the fCompilationRootConsideringMinusF path;
 * the fields are package-private, and toString yields only the directive.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;

public class DirTok {
           String directive;
           Token token;
           String fCompilationRootConsideringMinusF;
           public DirTok(String directive, Token token, String fCompilationRootConsideringMinusF){
                 this.directive = directive;
       this.token = token;
       this.fCompilationRootConsideringMinusF = fCompilationRootConsideringMinusF;
           }
           public String toString(){
                 return directive;
           }
     }

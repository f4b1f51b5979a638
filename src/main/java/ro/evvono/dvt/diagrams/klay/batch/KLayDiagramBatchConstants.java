/*
 * Names of the command-line arguments for batch diagram generation, held as interface constants.
 * The three -gen_diagram_* flags are also grouped in an array, and KLayDiagramBatchUtils maps each
 * of them to a display name and a file extension.
 */
package ro.evvono.dvt.diagrams.klay.batch;

public interface KLayDiagramBatchConstants {

  String ARGUMENT_LANG             = "-lang";

  String __ALL__                              = "__all__";
  String ARGUMENT_DIAGRAM_TOP                 = "-diagram_top";
  String ARGUMENT_DIAGRAM_KIND                = "-diagram_kind";
  String ARGUMENT_UML_GROUP                   = "-diagram_uml_group";
  String ARGUMENT_UML_CONFIG                  = "-diagram_uml_config";
  String ARGUMENT_DIAGRAM_LAYOUT_ATTEMPTS     = "-diagram_layout_attempts";
  String ARGUMENT_DIAGRAM_GENERATION_TIMEOUT  = "-diagram_generation_timeout";
  String ARGUMENT_HDL_FILTERS                 = "-diagram_hdl_filters";
  String ARGUMENT_HDL_SELECTED_INSTANCES      = "-diagram_hdl_selected";
  String ARGUMENT_HDL_SELECTED_SIGNALS        = "-diagram_hdl_selected_signals";

  String ARGUMENT_GEN_ORIG_MODEL              = "-gen_diagram_orig_model";
  String ARGUMENT_GEN_KLAY_MODEL              = "-gen_diagram_klay_model";
  String ARGUMENT_GEN_SVG                     = "-gen_diagram_svg";


  /**
   * The entries are ordered orig model, KLay model, SVG. These are the only argument values the
   * switches in KLayDiagramBatchUtils match, so a new generation flag needs cases there too.
   */
  String[] ARGUMENTS_GEN_MODEL                = {  ARGUMENT_GEN_ORIG_MODEL,
                                                   ARGUMENT_GEN_KLAY_MODEL,
                                                   ARGUMENT_GEN_SVG };

}

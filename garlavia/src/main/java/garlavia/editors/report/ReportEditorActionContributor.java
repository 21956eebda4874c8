/*
 * An editor action contributor that adds nothing to the inherited Eclipse
 * TextEditorActionContributor behavior.
 */
package garlavia.editors.report;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class ReportEditorActionContributor extends TextEditorActionContributor implements IEditorActionBarContributor {

}

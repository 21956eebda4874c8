/*
 * A text editor that adds nothing to the inherited Eclipse TextEditor behavior.
 */
package garlavia.editors.report;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;

public class ReportEditor extends TextEditor implements IEditorPart{

}

/*
 * Adds no members; all behavior is inherited from TextEditor.
 */
package garlavia.editors.graph;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;

public class GraphEditor 
extends TextEditor 
implements IEditorPart {

}

/*
 * Adds no members; contributes exactly the actions TextEditorActionContributor provides for text
 * editors.
 */
package garlavia.editors.graph;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class GraphEditorActionContributor 
	extends TextEditorActionContributor 
	implements IEditorActionBarContributor {
	
}

package garlavia.popup.actions;

/**
 * Created by the toolkit's early startup, whose only work is to construct it; constructing it
 * loads this plug-in.
 */
public class PopupMenuActionDelegate {
}

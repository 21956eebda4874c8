package com.galdafen.secdt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Images of this plug-in by their path in it, e.g. "icons/struct_obj.gif"; null for a null path.
 */
public class ResourceManager {
	public static ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		if (registry.getDescriptor(path) == null) {
			registry.put(path, AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, path));
		}
		return registry.getDescriptor(path);
	}

	public static Image getImage(String path) {
		// The registry owns the image and disposes of it with the plug-in.
		return getImageDescriptor(path) == null ? null : Activator.getDefault().getImageRegistry().get(path);
	}
}

// Stand-in for the CLTK build framework: only the members the SEC plug-ins call.
package com.galdafen.cltk.core.source;

/**
 * Gives the source processor the sources' contents; the SEC processor reads its files itself.
 */
public interface IInputStreamProvider {
}

// Stand-in for the game's module framework (bcore): the listener that the framework hands to a
// module's init. The modules here call nothing on it.
package com.elvano.bcore.base;

public interface OnModuleListener {
}

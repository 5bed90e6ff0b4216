/*
 * Keeps two BitmapFont slots in static fields behind a lazily created singleton, and getInstance
 * must run before any static method because only the constructor allocates the slot array.
 * setHandler replaces a slot, resetting the previous font first, and lookups fall back to the
 * first filled slot.
 */
package unnamed;

public final class HandlerRegistry {
	private static HandlerRegistry instance = null;
	private static short refCount = 0;
	private static BitmapFont[] handlers;
	
	private HandlerRegistry() {
		handlers = new BitmapFont[2];
		
		for (int i = 0; i < 2; i++) {
			handlers[i] = null;
		}
	}
	
	public static HandlerRegistry getInstance() {
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		
		refCount++;
		return instance;
	}
	
	public static void setHandler(int index, BitmapFont handler) {
		if (handler != null && index >= 0 && index < 2) {
			if (handlers[index] != null) {
				handlers[index].reset();
				handlers[index] = null;
			}
			
			handlers[index] = handler;
		}
	}
	
	public static BitmapFont getFirstHandler() {
		for (int i = 0; i < 2; i++) {
			if (handlers[i] != null) {
				return handlers[i];
			}
		}
		
		return null;
	}
	
	public static BitmapFont getHandler(int index) {
		return index >= 0 && index < 2 && handlers[index] != null ? handlers[index] : getFirstHandler();
	}
	
	/**
	 * An out-of-range or empty code falls back to the first filled slot; with both slots empty
	 * getHandler returns null, so reading lineHeight throws.
	 */
	public static int getHandlerCode(byte code) {
		return getHandler(code).lineHeight;
	}
}

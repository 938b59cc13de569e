package com.veltebex.android.motion;

import android.util.Log;
import android.view.MotionEvent;

import com.veltebex.android.util.ExceptionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up MotionEvent's pointer constants and per-pointer methods by reflection once, when the
 * class loads. Anything missing falls back to a fixed value or a single-pointer answer.
 */
@SuppressWarnings({"JavaReflectionMemberAccess", "JavadocReference", "JavadocBlankLines"})
public final class MotionEventCompat {
	
	private static String TAG = "com.veltebex.android.reflect.view.MotionEventReflect";

	// Set once by the static initializer. Each holds the platform constant when it can be read,
	// else the same value hard-coded.
	public static int actionMask;
	public static int actionPointerDown;
	public static int actionPointerIndexMask;
	public static int actionPointerIndexShift;
	public static int actionPointerUp;

	private static Method historicalPressureMethod;
	private static Method historicalSizeMethod;
	private static Method historicalXMethod;
	private static Method historicalYMethod;
	private static Method pointerCountMethod;
	private static Method pointerIdMethod;
	private static Method pressureMethod;
	private static Method sizeMethod;
	private static Method xMethod;
	private static Method yMethod;
	private static Method obtainMethod;

	static {
		{
			// -1 means the field could not be read. Any Throwable from the lookup, including a
			// missing field, leaves it at -1 and selects the fallback.
			int value = -1;
			try {
				final Field f = MotionEvent.class.getField("ACTION_MASK");
				if (f != null) {
					value = f.getInt(null);
				} else {
					value = -1;
				}
			} catch (final Throwable t) {
				// Do nothing.
			}
			if (value != -1) {
				actionMask = value;
			} else {
				actionMask = 0xff;
			}
		}
		{
			int value = -1;
			try {
				final Field f = MotionEvent.class.getField("ACTION_POINTER_DOWN");
				if (f != null) {
					value = f.getInt(null);
				} else {
					value = -1;
				}
			} catch (final Throwable t) {
				// Do nothing.
			}
			if (value != -1) {
				actionPointerDown = value;
			} else {
				actionPointerDown = 5;
			}
		}
		{
			int value = -1;
			try {
				final Field f = MotionEvent.class.getField("ACTION_POINTER_INDEX_MASK");
				if (f != null) {
					value = f.getInt(null);
				} else {
					value = -1;
				}
			} catch (final Throwable t) {
				// Do nothing.
			}
			if (value != -1) {
				actionPointerIndexMask = value;
			} else {
				// For an action of 0x0105, 0x0105 & 0xff = 5 (pointer down) and (0x0105 & 0xff00)
				// >> 8 = 1, so the pointer index is 1.
				actionPointerIndexMask = 0xff00;
			}
		}
		{
			int value = -1;
			try {
				final Field f = MotionEvent.class.getField("ACTION_POINTER_INDEX_SHIFT");
				if (f != null) {
					value = f.getInt(null);
				} else {
					value = -1;
				}
			} catch (final Throwable t) {
				// Do nothing.
			}
			if (value != -1) {
				actionPointerIndexShift = value;
			} else {
				actionPointerIndexShift = 8;
			}
		}
		{
			int value = -1;
			try {
				final Field f = MotionEvent.class.getField("ACTION_POINTER_UP");
				if (f != null) {
					value = f.getInt(null);
				} else {
					value = -1;
				}
			} catch (final Throwable t) {
				// Do nothing.
			}
			if (value != -1) {
				actionPointerUp = value;
			} else {
				actionPointerUp = 6;
			}
		}
		
		// float getHistoricalPressure(int pointerIndex, int historyPos)
		try {
			// Only NoSuchMethodException is caught here. A method left null makes the matching
			// accessor use its fallback instead of reflection.
			historicalPressureMethod = MotionEvent.class.getMethod("getHistoricalPressure", int.class, int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getHistoricalSize(int pointerIndex, int historyPos)
		try {
			historicalSizeMethod = MotionEvent.class.getMethod("getHistoricalSize", int.class, int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getHistoricalX(int pointerIndex, int historyPos)
		try {
			historicalXMethod = MotionEvent.class.getMethod("getHistoricalX", int.class, int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getHistoricalY(int pointerIndex, int historyPos)
		try {
			historicalYMethod = MotionEvent.class.getMethod("getHistoricalY", int.class, int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// int getPointerCount()
		try {
			pointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// int getPointerId(int pointerIndex)
		try {
			pointerIdMethod = MotionEvent.class.getMethod("getPointerId", int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getPressure(int pointerIndex)
		try {
			pressureMethod = MotionEvent.class.getMethod("getPressure", int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getSize(int pointerIndex)
		try {
			sizeMethod = MotionEvent.class.getMethod("getSize", int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getX(int pointerIndex)
		try {
			xMethod = MotionEvent.class.getMethod("getX", int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// float getY(int pointerIndex)
		try {
			yMethod = MotionEvent.class.getMethod("getY", int.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// static MotionEvent obtain(long, long, int, int, float, float, float, float,
		// int, float, float, int, int)
		try {
			obtainMethod = MotionEvent.class.getMethod(
				"obtain",
				long.class,
				long.class,
				int.class,
				int.class,
				float.class,
				float.class,
				float.class,
				float.class,
				int.class,
				float.class,
				float.class,
				int.class,
				int.class
				);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
		
		// static MotionEvent obtainNoHistory(MotionEvent other)
		try {
			obtainMethod = MotionEvent.class.getMethod("obtainNoHistory", MotionEvent.class);
		} catch (final NoSuchMethodException e) {
			// Do nothing.
		}
	}
	
	/**
		* Returns the number of pointers that are down, or 1 when the platform does not provide it.
		* @param event event object
		* @return the number of pointers that are down
		*/
	public static int getPointerCount(final MotionEvent event) {
		try {
			if (pointerCountMethod != null) {
				// invoke boxes the int result, and the cast unboxes it. A missing method reports a
				// single pointer.
				return (Integer) pointerCountMethod.invoke(event);
			} else {
				return 1;
			}
		} catch (final InvocationTargetException e) {
			// Rethrow what the platform method itself threw, with unchecked exceptions unchanged,
			// so callers see the same exception as a direct call. A checked cause is wrapped.
			final Throwable targetException = e.getCause();
			if (targetException instanceof RuntimeException) {
				throw (RuntimeException) targetException;
			} else if (targetException instanceof Error) {
				throw (Error) targetException;
			} else {
				throw new RuntimeException(e);
			}
		} catch (final IllegalAccessException e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			// An access failure is logged and treated like a missing method.
			return 1;
		}
	}
	
	/**
		* Returns the pointerId for this pointerIndex, or 0 when the platform does not provide it.
		* @param event event object
		* @param pointerIndex pointer index
		* @return the pointerId for this pointerIndex
		*/
	public static int getPointerId(final MotionEvent event, final int pointerIndex) {
		try {
			if (pointerIdMethod != null) {
				// The fallback id 0 matches getPointerCount's fallback of 1, so the lone pointer
				// gets id 0.
				return (Integer) pointerIdMethod.invoke(event, pointerIndex);
			} else {
				return 0;
			}
		} catch (final InvocationTargetException e) {
			final Throwable targetException = e.getCause();
			if (targetException instanceof RuntimeException) {
				throw (RuntimeException) targetException;
			} else if (targetException instanceof Error) {
				throw (Error) targetException;
			} else {
				throw new RuntimeException(e);
			}
		} catch (final IllegalAccessException e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			return 0;
		}
	}
	
	/**
		* Returns the X coordinate of this event for the given pointer index (0...getPointerCount()-1).
		* Falls back to the first pointer's X coordinate when the platform does not provide it.
		* @param event event object
		* @param pointerIndex pointer index
		* @return the X coordinate of this event for the given pointer index (0...getPointerCount()-1)
		*/
	public static float getX(final MotionEvent event, final int pointerIndex) {
		try {
			if (xMethod != null) {
				return (Float) xMethod.invoke(event, pointerIndex);
			} else {
				// Without the indexed method, pointerIndex is ignored and the first pointer's X is
				// returned.
				return event.getX();
			}
		} catch (final InvocationTargetException e) {
			final Throwable targetException = e.getCause();
			if (targetException instanceof RuntimeException) {
				throw (RuntimeException) targetException;
			} else if (targetException instanceof Error) {
				throw (Error) targetException;
			} else {
				throw new RuntimeException(e);
			}
		} catch (final IllegalAccessException e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			// After an access failure the result is 0, not the first pointer's X.
			return 0.0f;
		}
	}
	
	/**
		* Returns the Y coordinate of this event for the given pointer index (0...getPointerCount()-1).
		* Falls back to the first pointer's Y coordinate when the platform does not provide it.
		* @param event event object
		* @param pointerIndex pointer index
		* @return the Y coordinate of this event for the given pointer index (0...getPointerCount()-1)
		*/
	public static float getY(final MotionEvent event, final int pointerIndex) {
		try {
			if (yMethod != null) {
				return (Float) yMethod.invoke(event, pointerIndex);
			} else {
				// Same fallback as getX: pointerIndex is ignored.
				return event.getY();
			}
		} catch (final InvocationTargetException e) {
			final Throwable targetException = e.getCause();
			if (targetException instanceof RuntimeException) {
				throw (RuntimeException) targetException;
			} else if (targetException instanceof Error) {
				throw (Error) targetException;
			} else {
				throw new RuntimeException(e);
			}
		} catch (final IllegalAccessException e) {
			Log.e(TAG, ExceptionUtils.getStackTraceString(e));
			return 0.0f;
		}
	}
}

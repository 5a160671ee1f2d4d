/*
 * Tracks up to four touch pointers in fixed slots that hold pointer ids, where -1 means free. Each
 * event must go through handleTouch first, which stores the event and claims a slot on a press;
 * collectPositions then reads slot positions and frees the slot on a release.
 */
package jp.ralrerel.homerunm;

import android.view.MotionEvent;

class MultiTouchTracker
{
	private MotionEvent m_event;
	private int m_pointerCount, m_action, m_pointerIndex, m_pointerId;
	private int m_ids[] = new int[4];

	public MultiTouchTracker()
	{
		for (int i = 0; i < 4; ++i) {
			m_ids[i] = -1;
		}
	}

	public int handleTouch(MotionEvent motionEvent)
	{
		int action;
		m_event = motionEvent;
		m_pointerIndex = (m_event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		action = m_event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			action = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			action = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			action = 1;
			break;
		case MotionEvent.ACTION_UP:
			action = 1;
			break;
		// Other actions keep their masked code, e.g. a move returns 2.
		default:
			break;
		}
		m_action = action;
		// Too many pointers: report as unsupported
		if (m_event.getPointerCount() > 4) {
			return 3;
		}
		m_pointerCount = m_event.getPointerCount();
		m_pointerId = m_event.getPointerId(m_pointerIndex);
		switch (action) {
		case 0:
			// When all four slots are full, the new pointer is not recorded.
			for (int i = 0; i < 4; ++i) {
				if (m_ids[i] == -1) {
					m_ids[i] = m_pointerId;
					break;
				}
			}
			break;
		default:
			break;
		}
		return action;
	}

	public void collectPositions(float[]x, float[]y)
	{
		// x and y are indexed by slot: the taken slots need not be the first ones
		for (int i = 0; i < 4; ++i) {
			if (m_ids[i] != -1) {
				x[i] = m_event.getX(findPointerIndex(i));
				y[i] = m_event.getY(findPointerIndex(i));
			}
		}
		// Slots are freed only after positions are read, so a lifted pointer's final position is
		// still reported.
		switch (m_action) {
		case 1:
			for (int i = 0; i < 4; ++i) {
				if (m_ids[i] == m_pointerId) {
					m_ids[i] = -1;
					break;
				}
			}
			// When the last pointer lifts, every slot is cleared, including any id that was never
			// released.
			if (m_pointerCount == 1) {
				for (int i = 0; i < 4; ++i) {
					m_ids[i] = -1;
				}
			}
			break;
		default:
			break;
		}
	}

	public int findActiveSlot()
	{
		for (int i = 0; i < 4; ++i) {
			if (m_pointerId == m_ids[i]) {
				return i;
			}
		}
		// Falls back to slot 0 when the current pointer holds no slot.
		return 0;
	}

	public int getPointerCount()
	{
		return m_pointerCount;
	}

	private int findPointerIndex(int slot)
	{
		int pointerIndex;
		for (pointerIndex = 0; pointerIndex < m_pointerCount; ++pointerIndex) {
			if (m_event.getPointerId(pointerIndex) == m_ids[slot]) {
				break;
			}
		}
		// An id absent from the event maps to pointer index 0.
		if (pointerIndex == m_pointerCount) {
			pointerIndex = 0;
		}
		return pointerIndex;
	}
}

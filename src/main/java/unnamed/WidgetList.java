/*
 * Holds an array of GameObjects and routes input, timing and painting to the one at index current.
 * A switch is requested by setting pending and carried out on the next paint: the old object is
 * paused or dropped according to its settings, the new one is reset and shown, and pending returns
 * to -1. While a switch is pending, press, release, clearTimer and finish do nothing. A
 * millisecond deadline set by startTimer makes paint redraw muted objects each time their
 * timeLimit runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WidgetList {

    /* [FIELDS] */
    private int current;
    /**
     * Must be assigned from outside; every method returns early while it is null.
     */
    public GameObject[] slots;
    /**
     * Index to switch to on the next paint, or -1 for none; an out-of-range or empty target still
     * resets it to -1.
     */
    public int pending;
    /**
     * When set, paint renders the new object right after a switch and starts its timer.
     */
    public boolean drawOnSwitch;
    /**
     * Absolute time in ms of the next timed redraw, or -1 when off.
     */
    private long deadline;

    public WidgetList() {
        this.slots = null;
        this.current = -1;
        this.pending = -1;
        this.drawOnSwitch = false;
        this.deadline = -1L;
    }

    /**
     * Ignores a missing array, a null object, a bad index, or the same object already in place.
     * The replaced occupant gets update() before being overwritten, and settings are copied field
     * by field when a source is given.
     */
    public final void setSlot(int index, GameObject object, Options settingsSource) {
        if(slots == null || object == null || index < 0 || index >= slots.length || object.equals(slots[index]))
            return;

        if (slots[index] != null) {
            slots[index].update();
            slots[index] = null;
        }

        slots[index] = object;
        if (settingsSource != null) {
            object.settings.timeLimit = settingsSource.timeLimit;
            object.settings.muted     = settingsSource.muted;
            object.settings.visible   = settingsSource.visible;
            object.settings.active    = settingsSource.active;
            object.settings.locked    = settingsSource.locked;
            object.settings.looping   = settingsSource.looping;
        }
    }

    public final int getCurrent() {
        // Returns -1 when no array is set, even if current holds an index.
        return (slots != null && current >= 0) ? current : -1;
    }

    public final void press(int keyId) {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;

        // Key ids map to bits from 16 upward; for example, key 21 sets bit 5 (value 32), and
        // release clears the same bit.
        slots[current].phase |= (1 << (keyId - 16));
        slots[current].onKeyPressed(keyId);
    }

    public final void release(int keyId) {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;

        slots[current].phase &= ~(1 << (keyId - 16));
        slots[current].onKeyReleased(keyId);
    }

    public final void clearTimer() {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;

        // Timed redraws stop before the object is paused.
        deadline = -1L;
        slots[current].setPaused(true);
    }

    public final void finish() {
        if (slots == null) return;
        if (pending >= 0) return;
        if (current < 0 || slots[current] == null) return;

        // Looping objects restart from phase 0, and active ones start a timed redraw.
        slots[current].setVisible(true);
        if (slots[current].settings.looping) {
            slots[current].phase = 0;
        }
        if (slots[current].settings.active) {
            startTimer();
        }
    }

    public final void paint(Graphics g) {
        if (slots == null) return;

        if (pending >= 0) {
            // A switch cancels any running deadline.
            deadline = -1L;

            if (current >= 0 && slots[current] != null) {
                if (slots[current].settings.visible) {
                    slots[current].setPaused(false);
                }
                // Locked objects are freed and cleared from their slot, so switching back requires
                // setSlot again.
                if (slots[current].settings.locked) {
                    slots[current].update();
                    slots[current] = null;
                }
            }

            // If the target is invalid or empty, current stays unchanged even though the old
            // object may have been paused or dropped.
            if (pending < slots.length && slots[pending] != null) {
                current = pending;
                if (slots[current].settings.looping) {
                    slots[current].phase = 0;
                }
                if (slots[current].settings.visible) {
                    slots[current].setVisible(false);
                }
                if (drawOnSwitch) {
                    slots[current].render(g);
                    startTimer();
                }
            }
            pending = -1;
            return;
        }

        if (current >= 0) {
            if (deadline >= 0L) { 
                long nowMs = System.currentTimeMillis();

                // Comparing the difference rather than the two times stays correct if the values
                // wrap around.
                if (deadline - nowMs < 0L) {
                    // Muted objects are redrawn and rescheduled on each expiry; others only stop
                    // the timer.
                    if (slots[current].settings.muted) {
                        slots[current].render(g);
                        startTimer();
                    } else {
                        deadline = -1L;
                    }
                }
            }
        }
    }

    private void startTimer() {
        // For example, timeLimit 100 at time 5000 gives a deadline of 5100.
        deadline = System.currentTimeMillis() + slots[current].settings.timeLimit;
    }
}

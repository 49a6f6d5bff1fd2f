package com.velrerix.framework;

/**
 * Subclasses move through states only via changeState. Other threads start a cycle with acquire
 * and collect its outcome with consumeState. These methods all synchronize on this object.
 */
public abstract class StateThread extends Thread {
    /**
     * Thread acquired and ready to start its assignment.
     */
    public static final byte READY		= 0;
    /**
     * Thread waiting inside the engine; reached from READY.
     */
    public static final byte ENGINE_WAIT 	= 1;
    /**
     * Thread waiting for a resource; reached from ENGINE_WAIT.
     */
    public static final byte HARD_WAIT 	= 2;
    /**
     * The thread's assignment has ended without error.
     */
    public static final byte ENDED 	= 3;
    /**
     * An error occurred during the thread's assignment.
     */
    public static final byte ERROR 	= 4;
    /**
     * The thread has been suspended.
     */
    public static final byte SUSPENDED 	= 5;
    /**
     * Idle state; the thread can be acquired again.
     */
    public static final byte DISABLED	= 6;
    
    /**
     * The thread's current state.
     */
    byte state = DISABLED;
    public static byte lastState;
    
    /**
     * Lock the thread to start its assignment. It immediately sets its state 
     * to <code>READY</code> and wakes waiting threads. If it's already locked 
     * it returns <code>false</code>.
     * @return <code>true</code> on success, <code>false</code> on failure.
     */
    public synchronized boolean acquire() {
        // Only a DISABLED thread can be acquired, so a second acquire fails until the outcome has
        // been consumed.
        if(state == DISABLED) {
            state = READY;
            // This wakes a thread blocked in awaitState now that the state has left DISABLED.
            notifyAll();
            return true;
        }
        return false;
    }
    
    /**
     * Consume the thread's output. If the state is anything but the 
     * possible breaks, then no consumption is made to prevent thread data corruption.
     * @return the last state as it was in the thread, and resets it.
     */
    public synchronized byte consumeState() {
        // -1 means nothing was consumed because the thread had not reached ERROR, ENDED or
        // SUSPENDED. The state is left untouched in that case.
        byte ans = -1;
        if(state == ERROR || state == ENDED || state == SUSPENDED) {
            ans = state;
            // Consuming returns the thread to DISABLED, which makes it acquirable again.
            state = DISABLED;
        }
        return ans;
    }
    
    /**
     * Change the thread's current state for other intermediate phases inside 
     * the class.
     * @param newState the new state for the thread.
     * @return <code>true</code>, if everything is ok; <code>false</code>, 
     * otherwise.
     */
    protected synchronized boolean changeState(byte newState) {
        // These are the only allowed moves. READY goes to ENGINE_WAIT. ENGINE_WAIT goes to
        // HARD_WAIT, ERROR or SUSPENDED. HARD_WAIT goes to ENDED or SUSPENDED. Any other request
        // is refused and returns false.
        if(newState == SUSPENDED && (state == ENGINE_WAIT || state == HARD_WAIT) || 
           newState == HARD_WAIT && state == ENGINE_WAIT || 
           newState == ERROR && state == ENGINE_WAIT || 
           newState == ENDED && state == HARD_WAIT || 
           newState == ENGINE_WAIT && state == READY) {
            state = newState;
            return true;
        }
        return false;
    }
    
    /**
     * Wait for a notification while the thread is DISABLED.
     * @throws Exception
     */
    
    protected synchronized void awaitState() throws Exception {
        // This blocks until acquire notifies. If the thread is not DISABLED it returns at once.
        if(state == DISABLED) wait();
        
    }
    /**
     * Work done during the thread's cycle; implemented by subclasses.
     */
    public abstract void run();
}

package com.cyvalix.unblockmefree.kiip;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import me.lorlato.sdk.Poptart;

/*
  Shows Poptarts one at a time from a queue. The host forwards its lifecycle
  calls (onAttach, onCreate, onStart, onStop, onDestroy, onDetach) to this helper.

  [*] Poptarts will be handled by the default queue when one is set.
*/
public class KiipFragmentHelper {
    /**
     * Shared by every helper once set, so helpers for different activities draw from one queue.
     * The head of the queue is the Poptart being shown.
     */
    private static List<Poptart> sDefaultQueue = null;

    public static void setDefaultQueue(List<Poptart> queue) {
        sDefaultQueue = queue;
    }

    public static List<Poptart> getDefaultQueue() {
        return sDefaultQueue;
    }

    private Activity mActivity;
    public Activity getActivity() {
        return mActivity;
    }

    private LinkedList<Poptart> mQueue;

    private Poptart.OnShowListener mOnShowListener;
    public void setOnShowListener(Poptart.OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }

    private Poptart.OnDismissListener mOnDismissListener;
    public void setOnDismissListener(Poptart.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * The default queue takes precedence over this helper's own queue. When neither exists, a new
     * empty list is returned on each call and is not stored.
     */
    public List<Poptart> getQueue() {
        List<Poptart> result = sDefaultQueue;
        if (result == null) {
            result = mQueue;
        }
        if (result == null) {
            result = new LinkedList<Poptart>();
        }
        return result;
    }

    /**
     * Adds without locking and without starting display. The items wait until the current head is
     * dismissed.
     */
    public void addAll(Collection<? extends Poptart> poptarts) {
        List<Poptart> queue = getQueue();
        queue.addAll(poptarts);
    }

    public void showPoptart(Poptart poptart) {
        if (poptart == null) {
            return;
        }

        List<Poptart> queue = getQueue();
        synchronized (queue) {
            queue.add(poptart);
            // Only the first item starts display. Later items wait behind the head until its
            // dismiss listener dequeues it.
            if (queue.size() == 1) {
                showNextPoptart(true);
            }
        }
    }

    private void showNextPoptart(final boolean animated) {
        final List<Poptart> queue = getQueue();
        // Without an attached activity nothing is shown, and the head stays queued for a later
        // onStart.
        if (queue.size() > 0 && getActivity() != null) {
            Poptart poptart = queue.get(0);

            if (mOnShowListener != null) {
                mOnShowListener.onShow(poptart);
            }
            if (poptart.getOnShowListener() != null) {
                Log.w("Kiip", "Use KiipFragment#setOnShowListener instead " +
                        "of Poptart#setOnShowListener when using KiipFragment to show Poptarts.");
            }
            if (poptart.getOnDismissListener() != null) {
                Log.w("Kiip", "Use KiipFragment#setOnDismissListener instead " +
                        "of Poptart#setOnDismissListener when using KiipFragment to show Poptarts.");
            }

            // The tag records which activity showed this Poptart, so onStop pauses only its own.
            poptart.setTag(getActivity().hashCode());
            // Any dismiss listener set on the Poptart itself is replaced here, which is why the
            // warning above is logged.
            poptart.setOnDismissListener(new Poptart.OnDismissListener() {
                @Override
                public void onDismiss(final Poptart poptart) {
                    poptart.setOnDismissListener(null);
                    synchronized (queue) {
                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismiss(poptart);
                        }
                        // The head is the Poptart just dismissed. Removing it makes the next one
                        // the head before it is shown.
                        queue.remove(0);
                        showNextPoptart(true);
                    }
                }
            });
            poptart.show(getActivity(), animated);
        }
    }

    public void cancelPoptart(final Poptart poptart) {
        List<Poptart> queue = getQueue();
        synchronized (queue) {
            int index = queue.indexOf(poptart);

            if (index > 0) {
                // If it is in the queue (but not the current Poptart),
                // then remove it.
                queue.remove(index);
            } else if (index == 0) {
                // If it is the current Poptart, then cancel it.
                Poptart current = queue.get(index);
                // The head stays queued here. It leaves the queue only through its dismiss
                // listener.
                current.cancel();
            }
        }
    }

    /**
     * Hides a Poptart while keeping it at the head of the queue, so it can be shown again later.
     */
    private void pause(Poptart poptart) {
        // Remove the dismiss listener, so that the
        // Poptart isn't removed from the queue.
        poptart.setOnDismissListener(null);
        poptart.cancel(true);
    }

    // Lifecycle
    // ---------

    /** @param activity The activity to which you want to attach this.*/
    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    /** @param savedInstanceState
        Nothing special happens here, but just to be consistent with the
        Android lifecycle, call this to initialize the internal queue.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Keeps an existing queue, so repeated calls do not drop queued Poptarts.
        if (mQueue == null) {
            mQueue = new LinkedList<Poptart>();
        }
    }

    /** Called to begin showing Poptarts to the user. */
    public void onStart() {
        // If there is a Poptart in the current queue, cancel it without
        // dequeuing it, so that it is shown again below.
        List<Poptart> queue = getQueue();
        if (queue.size() > 0) {
            Poptart poptart = queue.get(0);
            pause(poptart);
        }
        // Shows the head again, without animation.
        showNextPoptart(false);
    }

    /**
     * Call this here to pause the dialog if it is currently showing.
     */
    public void onStop() {
        List<Poptart> queue = getQueue();
        if (queue.size() ==0 ) return;

        Poptart poptart = queue.get(0);
        Object tag = poptart.getTag();
        // With a shared default queue the head may belong to another activity, so only a Poptart
        // tagged with this activity's hash code is paused. Requires an attached activity.
        if (tag != null && tag.equals(getActivity().hashCode())) {
            pause(poptart);
        }
    }

    /** Call this to clean up after yourself. */
    public void onDestroy() {
        // Requires onCreate to have run first, because mQueue is null otherwise.
        mQueue.clear();
        mQueue = null;
    }

    /** Call this to clean up after yourself. */
    public void onDetach() {
        mActivity = null;
    }
}

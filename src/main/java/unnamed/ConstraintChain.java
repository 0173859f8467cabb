/*
 * Groups constraint widgets into numbered chains for one orientation, merges chains that point at
 * each other, and evaluates a chain on its own. Each instance takes the next id from a static
 * counter. assignChainTo copies this chain's widgets into a target chain and records the target's
 * id. joinChain later uses that id to repeat the copy against the matching chain in a list, and
 * drops this chain from the list if it was empty. solveChain loads the container and every widget
 * into a LinearSystem, calls q(), snapshots each widget and returns the difference between two
 * values read back for the container.
 */
package unnamed;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Chain;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ConstraintChain {
    /**
     * Every constructor increments this counter, so ids follow creation order starting at 0.
     */
    public static int nextId = 0;

    public int orientation;
    public ArrayList<ConstraintWidget> widgets = new ArrayList<>();
    public ArrayList<ChainWidgetState> chainStates = null;
    /**
     * -1 means this chain has not yet been assigned to another chain.
     */
    public int connectedChainId = -1;
    public int chainId;

    public ConstraintChain(int orientation) {
        chainId = nextId++;
        this.orientation = orientation;
    }

    /**
     * The contains check (equals-based) keeps each widget at most once, and the result is true
     * only when the widget was newly added.
     */
    public final boolean addWidget(ConstraintWidget widget) {
        boolean retVal = false;
        if (!this.widgets.contains(widget)) {
            retVal = true;
            widgets.add(widget);
        }
        return retVal;
    }

    public final void joinChain(ArrayList<ConstraintChain> columns) {
        int size = widgets.size();
        // The scan matches by id, so every chain in the list whose chainId equals the recorded one
        // receives this chain's widgets again; re-adding is harmless because addWidget skips
        // duplicates.
        if (connectedChainId != -1 && size > 0) {
            int i = 0;
            int len = columns.size();
            while (i < len) {
                ConstraintChain chain = columns.get(i);
                if (connectedChainId == chain.chainId) {
                    assignChainTo(orientation, chain);
                }
                ++i;
            }
        }
        // size was read before any merging, so only a chain that was already empty is removed;
        // remove matches by equals and drops only the first occurrence.
        if (size == 0) {
            columns.remove(this);
        }
    }

    public final int solveChain(LinearSystem system, int orientation) {
        int i2;
        ArrayList<ConstraintWidget> localX = this.widgets;
        int sizeXS = localX.size();
        // An empty chain returns 0 before the first widget is read, which avoids an
        // IndexOutOfBoundsException on get(0).
        if (sizeXS == 0) {
            return 0;
        }
        // The first widget's W field must hold a ConstraintWidgetContainer or this cast throws
        // ClassCastException; every widget is added against that one container.
        ConstraintWidgetContainer widgetContainer = (ConstraintWidgetContainer) localX.get(0).W;
        system.u();
        widgetContainer.c(system, false);
        i2 = 0;
        while (i2 < sizeXS) {
            localX.get(i2).c(system, false);
            ++i2;
        }
        // Chain.a runs only for the requested orientation, and only when the container's B0
        // (orientation 0) or C0 (orientation 1) is positive.
        if (orientation == 0 && widgetContainer.B0 > 0) {
            Chain.a(widgetContainer, system, localX, 0);
        }
        if (orientation == 1 && widgetContainer.C0 > 0) {
            Chain.a(widgetContainer, system, localX, 1);
        }
        // An exception from q() is printed and swallowed, so the snapshots and the returned span
        // are still read from the system in whatever state it reached.
        try {
            system.q();
        } catch (Exception e) {
            e.printStackTrace();
        }
        i2 = 0;
        this.chainStates = new ArrayList<>();
        while (i2 < sizeXS) {
            ConstraintWidget widget = localX.get(i2);
            ChainWidgetState state = this.new ChainWidgetState(widget, system);
            chainStates.add(state);
            ++i2;
        }
        int left;
        int right;
        // Orientation 0 reads the container's K and M, and any other orientation reads L and N;
        // for example, values 40 and 340 return 300.
        if (orientation == 0) {
            left = system.o(widgetContainer.K);
            right = system.o(widgetContainer.M);
            system.u();
        } else {
            left = system.o(widgetContainer.L);
            right = system.o(widgetContainer.N);
            system.u();
        }
        return right - left;
    }

    /**
     * This chain keeps its own widgets list, so it stays non-empty after the copy; each widget
     * gets the target id in q0 for orientation 0, or in r0 otherwise.
     */
    public final void assignChainTo(int orientation, ConstraintChain chain) {
        Iterator<ConstraintWidget> itr = widgets.iterator();
        while (itr.hasNext()) {
            ConstraintWidget widget = itr.next();
            chain.addWidget(widget);
            if (orientation == 0) {
                widget.q0 = chain.chainId;
            } else {
                widget.r0 = chain.chainId;
            }
        }
        connectedChainId = chain.chainId;
    }

    @Override
    public final String toString() {
        // Orientation 2 is labelled Both and anything outside 0 to 2 Unknown; each widget then
        // adds its k0 field, separated by spaces.
        StringBuilder sb = new StringBuilder();
        String orientStr;
        if (orientation == 0) {
            orientStr = "Horizontal";
        } else if (orientation == 1) {
            orientStr = "Vertical";
        } else if (orientation == 2) {
            orientStr = "Both";
        } else {
            orientStr = "Unknown";
        }
        int strId = chainId;
        String out = HashUtil.appendToString(sb.append(orientStr).append(" ["), strId, "] <");
        Iterator<ConstraintWidget> widgetItr = widgets.iterator();
        while (widgetItr.hasNext()) {
            ConstraintWidget w = widgetItr.next();
            out = HashUtil.newBuilder(out, " ").append(w.k0).toString();
        }
        return HashUtil.concat(out, " >");
    }

    /**
     * One is built per widget after q(); the constructor passes the widget's K, L, M, N and O to
     * o() and stores none of the results.
     */
    public final class ChainWidgetState {

        public ChainWidgetState(ConstraintWidget widget, LinearSystem system) {
            new WeakReference<>(widget);
            system.o(widget.K);
            system.o(widget.L);
            system.o(widget.M);
            system.o(widget.N);
            system.o(widget.O);
        }
    }
}

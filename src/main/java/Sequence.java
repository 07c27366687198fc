/*
 * Holds a typed record with a level, count, timestamp and label, plus ordered inbox and outbox
 * lists of Keyframe objects and a StateDef table. getState looks up the table by typeId. equals
 * compares the numeric fields, both lists element by element and the state table. isSameAs does
 * the same without the table, and copy duplicates the lists through Keyframe.copy.
 */
import java.util.Vector;

public final class Sequence
{
    /**
     * label and timestamp stay mutable. Both equality checks compare timestamp but never label.
     */
    public String label;
    public final int count;
    public final int typeId;
    public final int level;
    public long timestamp;
    /**
     * Raw Vectors, so code reading them casts each element to Keyframe.
     */
    private Vector inbox;
    private Vector outbox;
    private StateDef[] states;
    
    public Sequence(final int typeId, final int level, final int count, final long timestamp, final String label, final StateDef[] states) {
        this.typeId = typeId;
        this.level = level;
        this.count = count;
        this.timestamp = timestamp;
        this.label = label;
        this.states = states;
        this.inbox = new Vector();
        this.outbox = new Vector();
    }
    
    /**
     * typeId must be a valid index into states, because the table is indexed directly, not
     * searched.
     */
    public final StateDef getState() {
        return this.states[this.typeId];
    }
    
    public final void addInbox(final Keyframe keyframe) {
        this.inbox.addElement(keyframe);
    }
    
    public final void addOutbox(final Keyframe keyframe) {
        this.outbox.addElement(keyframe);
    }
    
    public final boolean equals(final Object o) {
        if (!(o instanceof Sequence)) {
            return false;
        }
        final Sequence sequence = (Sequence)o;
        // List sizes are checked first so the element loops below stay within both lists.
        if (this.typeId != sequence.typeId || this.level != sequence.level || this.count != sequence.count || this.timestamp != sequence.timestamp || this.inbox.size() != sequence.inbox.size() || this.outbox.size() != sequence.outbox.size() || this.states.length != sequence.states.length) {
            return false;
        }
        for (int size = this.inbox.size(), i = 0; i < size; ++i) {
            if (!this.inbox.elementAt(i).equals(sequence.inbox.elementAt(i))) {
                return false;
            }
        }
        for (int size2 = this.outbox.size(), j = 0; j < size2; ++j) {
            if (!this.outbox.elementAt(j).equals(sequence.outbox.elementAt(j))) {
                return false;
            }
        }
        for (int k = 0; k < this.states.length; ++k) {
            if (!this.states[k].equals(sequence.states[k])) {
                return false;
            }
        }
        return true;
    }
    
    // Like equals, but ignores the state definitions.
    public final boolean isSameAs(final Sequence sequence) {
        if (this.typeId != sequence.typeId || this.level != sequence.level || this.count != sequence.count || this.timestamp != sequence.timestamp || this.inbox.size() != sequence.inbox.size() || this.outbox.size() != sequence.outbox.size()) {
            return false;
        }
        for (int size = this.inbox.size(), i = 0; i < size; ++i) {
            if (!this.inbox.elementAt(i).equals(sequence.inbox.elementAt(i))) {
                return false;
            }
        }
        for (int size2 = this.outbox.size(), j = 0; j < size2; ++j) {
            if (!this.outbox.elementAt(j).equals(sequence.outbox.elementAt(j))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The copy shares this sequence's states array and label but holds new Vectors of Keyframe
     * copies, so adding or removing entries in the copy leaves this sequence's lists unchanged.
     */
    public final Sequence copy() {
        final Sequence sequence = new Sequence(this.typeId, this.level, this.count, this.timestamp, this.label, this.states);
        for (int size = this.inbox.size(), i = 0; i < size; ++i) {
            sequence.addInbox(((Keyframe)this.inbox.elementAt(i)).copy());
        }
        for (int size2 = this.outbox.size(), j = 0; j < size2; ++j) {
            sequence.addOutbox(((Keyframe)this.outbox.elementAt(j)).copy());
        }
        return sequence;
    }
}

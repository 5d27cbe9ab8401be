/*
 * Maps a communication graph row in table j3_chg_graph, holding a Long key and three lazily
 * loaded, fully cascaded one-to-many lists of Node, ControlMessage and Edge, and implements
 * OpenJPA's PersistenceCapable contract by hand. While no StateManager is attached, the public
 * getters and setters work directly on the fields. Once one is attached, reads first report the
 * field index to it, and writes hand it the old and new value instead of assigning. Every field is
 * addressed by a fixed index: its position in the alphabetically ordered pcFieldNames array plus
 * pcInheritedFieldCount. The switch statements, accessors and registration must all agree on that
 * order.
 */
package org.apache.juddi.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The mapping annotations sit on the getters, so JPA uses property access and moves state through
 * getX and setX rather than through the private fields.
 */
@Entity
@Table(name = "j3_chg_graph")
public class CommunicationGraph implements Serializable, PersistenceCapable {
    /**
     * Primary key, managed field index 2.
     */
    private Long id;
    /**
     * Managed field index 3; pcgetNode replaces a null value with a new empty list.
     */
    private List<Node> node;
    /**
     * Like node, this list is never handed out as null by its protected getter.
     */
    private List<ControlMessage> controlMessage;
    /**
     * Managed field index 1; unlike the other two lists it is returned as stored, so it can be
     * null.
     */
    private List<Edge> edge;

    /**
     * Cascade ALL carries persist, merge, remove and refresh from the graph to its nodes. LAZY
     * lets the provider load the list on first access, which is why the getter notifies the state
     * manager before reading.
     */
    @OneToMany(targetEntity = Node.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    public List<Node> getNode() {
        // Unmanaged instance: there is no manager to notify, so the field is read directly.
        if (pcStateManager == null) {
            return pcgetNode();
        }
        // Index 3 is node; accessingField gives the state manager the chance to load the list
        // before it is returned.
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetNode();
    }

    public void setNode(List<Node> node) {
        if (pcStateManager == null) {
            pcsetNode(node);
            return;
        }
        // The field is not assigned here; the state manager receives the current and the new value
        // and performs the write itself, so the change is tracked.
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3,
                pcgetNode(), node, StateManager.SET_USER);
    }

    @OneToMany(targetEntity = ControlMessage.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    public List<ControlMessage> getControlMessage() {
        if (pcStateManager == null) {
            return pcgetControlMessage();
        }
        // Index 0 is "controlMessage" in pcFieldNames.
        pcStateManager.accessingField(pcInheritedFieldCount);
        return pcgetControlMessage();
    }

    public void setControlMessage(List<ControlMessage> controlMessage) {
        if (pcStateManager == null) {
            pcsetControlMessage(controlMessage);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount,
                pcgetControlMessage(), controlMessage, StateManager.SET_USER);
    }

    /**
     * Same lazy, cascading mapping as the other lists, but pcgetEdge creates no empty list, so
     * getEdge can return null.
     */
    @OneToMany(targetEntity = Edge.class, fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    public List<Edge> getEdge() {
        if (pcStateManager == null) {
            return pcgetEdge();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetEdge();
    }

    public void setEdge(List<Edge> edge) {
        if (pcStateManager == null) {
            pcsetEdge(edge);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1,
                pcgetEdge(), edge, StateManager.SET_USER);
    }

    /**
     * Primary key in column j3_id; identity objects for this class are LongId values built from
     * it.
     */
    @Id
    @Column(name = "j3_id")
    public Long getId() {
        if (pcStateManager == null) {
            return pcgetId();
        }
        // Index 2 is id.
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetId();
    }

    public void setId(Long id) {
        if (pcStateManager == null) {
            pcsetId(id);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2,
                pcgetId(), id, StateManager.SET_USER);
    }

    /**
     * On the first read of a null field, creates and stores an empty ArrayList, so neither callers
     * nor the state manager see null here; even a read can therefore change the field.
     */
    protected List pcgetControlMessage() {
        if (controlMessage == null) {
            controlMessage = new ArrayList<ControlMessage>();
        }
        return controlMessage;
    }

    protected void pcsetControlMessage(List controlMessage) {
        this.controlMessage = controlMessage;
    }

    /**
     * Returns the raw field with no default.
     */
    protected List pcgetEdge() {
        return edge;
    }

    protected void pcsetEdge(List edge) {
        this.edge = edge;
    }

    protected Long pcgetId() {
        return id;
    }

    protected void pcsetId(Long id) {
        this.id = id;
    }

    /**
     * Same lazy creation as pcgetControlMessage.
     */
    protected List pcgetNode() {
        if (node == null) {
            node = new ArrayList<Node>();
        }
        return node;
    }

    protected void pcsetNode(List node) {
        this.node = node;
    }

    /**
     * Java serialization compares this value when reading a stream; changing it makes previously
     * written instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1476139909355518779L;

    /**
     * Zero because no persistent superclass is registered; every index expression adds it, so the
     * switch cases start at 0.
     */
    private static int pcInheritedFieldCount = 0;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Transient, so it is never serialized; null means the instance is unmanaged, and the pc
     * methods check that first.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class objects are resolved once through classForName and then reused by registration and
     * identity creation.
     */
    static Class listClass;
    static Class longClass;
    static Class communicationGraphClass;

    public int pcGetEnhancementContractVersion() {
        return 1300381;
    }

    static {
        // The position of each name is its field index, used by the accessors, the switch
        // statements and pcCopyKeyFieldsFromObjectId, so this order must not change.
        pcFieldNames = new String[] { "controlMessage", "edge", "id", "node" };
        // The types line up with pcFieldNames by position: three lists and, at index 2, Long for
        // id.
        pcFieldTypes = new Class[] {
                listClass != null ? listClass : (listClass =
                        classForName("java.util.List")),
                listClass != null ? listClass : (listClass =
                        classForName("java.util.List")),
                longClass != null ? longClass : (longClass =
                        classForName("java.lang.Long")),
                listClass != null ? listClass : (listClass =
                        classForName("java.util.List"))};
        pcFieldFlags = new byte[] { 5, 5, 26, 5 };
        // Runs at class load and registers the metadata under alias CommunicationGraph, together
        // with a prototype instance that later instances can be created from; the arrays above
        // must already be filled.
        PCRegistry.register(
                communicationGraphClass != null ? communicationGraphClass
                        : (communicationGraphClass =
                                classForName("org.apache.juddi.model.CommunicationGraph")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "CommunicationGraph", new CommunicationGraph());
    }

    protected void pcClearFields() {
        controlMessage = null;
        edge = null;
        id = null;
        node = null;
    }

    /**
     * The state manager is attached before the key is read from obj, which must be a LongId; for
     * example, a LongId holding 7 yields an instance whose id is 7.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager,
            Object obj, boolean clearFields) {
        CommunicationGraph communicationGraph = new CommunicationGraph();
        // When clearFields is set, all fields are nulled. Node and controlMessage still come back
        // as empty lists on the next read.
        if (clearFields)
            communicationGraph.pcClearFields();
        communicationGraph.pcStateManager = stateManager;
        communicationGraph.pcCopyKeyFieldsFromObjectId(obj);
        return communicationGraph;
    }

    /**
     * Same as the overload above, but id stays unset; values arrive later through pcReplaceField.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager,
            boolean clearFields) {
        CommunicationGraph communicationGraph = new CommunicationGraph();
        if (clearFields)
            communicationGraph.pcClearFields();
        communicationGraph.pcStateManager = stateManager;
        return communicationGraph;
    }

    /**
     * Must equal the length of pcFieldNames, which is 4.
     */
    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    /**
     * Pulls one field's value from the state manager and stores it. For example, index 3 with no
     * inherited fields selects case 3 and writes node. Any index outside 0..3 after the
     * subtraction throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            controlMessage = (List) pcStateManager.replaceObjectField(
                    this, pcInheritedFieldCount + index);
            return;
        case 1:
            edge = (List) pcStateManager.replaceObjectField(this,
                    pcInheritedFieldCount + index);
            return;
        case 2:
            id = (Long) pcStateManager.replaceObjectField(this,
                    pcInheritedFieldCount + index);
            return;
        case 3:
            node = (List) pcStateManager.replaceObjectField(this,
                    pcInheritedFieldCount + index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Indexes are handled in order; an invalid one throws after the earlier ones have already been
     * replaced, and an empty array does nothing.
     */
    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * The two lists go through their protected getters, so a null node or controlMessage is
     * reported, and stored, as an empty list, while a null edge is reported as null.
     */
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + index,
                    pcgetControlMessage());
            return;
        case 1:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + index,
                    edge);
            return;
        case 2:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + index,
                    id);
            return;
        case 3:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + index,
                    pcgetNode());
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcProvideField(indexes[i]);
        }
    }

    /**
     * Copies by plain assignment, so both instances then share the same list objects; reading node
     * or controlMessage of other can create an empty list on other.
     */
    protected void pcCopyField(CommunicationGraph other, int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            controlMessage = other.pcgetControlMessage();
            return;
        case 1:
            edge = other.edge;
            return;
        case 2:
            id = other.id;
            return;
        case 3:
            node = other.pcgetNode();
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one state manager and it must be non-null; two unmanaged instances
     * pass the first check and fail the second with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] indexes) {
        CommunicationGraph c = (CommunicationGraph) obj;
        if (c.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(c, indexes[i]);
        }
    }

    /**
     * This query and the status queries below delegate to the state manager, and return null or
     * false on an unmanaged instance.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        } else {
            // The helper runs its change check first, so isDirty also reflects changes made
            // outside the setters.
            RedefinitionHelper.dirtyCheck(pcStateManager);
            return pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(fieldName);
            return;
        }
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * Synchronized so two threads cannot swap managers at once; an existing manager decides what
     * replaces it, and only an unmanaged instance takes the argument directly.
     */
    public synchronized void pcReplaceStateManager(StateManager statemanager)
            throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager
                    .replaceStateManager(statemanager);
        } else {
            pcStateManager = statemanager;
        }
    }

    /**
     * Both overloads throw InternalException, so key fields are never written into an existing
     * identity object.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier,
            Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * obj must be a LongId, otherwise a ClassCastException is thrown; its value is boxed and
     * handed to the consumer at index 2, the id field.
     */
    public void pcCopyKeyFieldsFromObjectId(
            FieldConsumer fieldconsumer, Object obj) {
        LongId longId = (LongId) obj;
        fieldconsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(longId
                .getId()));
    }

    /**
     * Writes id directly, bypassing the state manager; pcNewInstance relies on this.
     */
    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        LongId longId = (LongId) obj;
        id = new Long(longId.getId());
    }

    /**
     * Builds a LongId from the string form of a key, so obj must be a String.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new LongId(
                communicationGraphClass != null ? communicationGraphClass
                        : (communicationGraphClass =
                                classForName("org.apache.juddi.model.CommunicationGraph")),
                (String) obj);
    }

    /**
     * Builds a LongId from the current id value.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(communicationGraphClass != null ? communicationGraphClass
                : (communicationGraphClass =
                        classForName("org.apache.juddi.model.CommunicationGraph")),
                id);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so this can be called
     * from the static initializer and from inline expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Transient marker; readObject sets it to DESERIALIZED, and writeObject may clear it.
     */
    private transient Object pcDetachedState;

    /**
     * A managed instance answers from its manager: TRUE if detached, otherwise FALSE. An unmanaged
     * one with detached state other than null or DESERIALIZED is TRUE. Every other case reaches
     * the last line, where pcisDetachedStateDefinitive is false, so the result is null.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null
                && pcStateManager.isDetached())
            return Boolean.TRUE;
        if (pcStateManager != null)
            return Boolean.FALSE;
        if (pcGetDetachedState() != null
                && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return !pcisDetachedStateDefinitive() ? null
                : (pcGetDetachedState() == null ? Boolean.FALSE : null);
    }

    /**
     * Always false, so pcIsDetached never returns FALSE for an unmanaged instance.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object detachedState) {
        pcDetachedState = detachedState;
    }

    /**
     * The serializing flag is read before the fields are written, and the detached state is
     * cleared only afterwards and only when the manager reported serializing.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serializing = pcSerializing();
        out.defaultWriteObject();
        if (serializing)
            pcSetDetachedState(null);
    }

    /**
     * Marks the new copy as DESERIALIZED before its fields are read, so pcIsDetached returns null
     * for it rather than TRUE.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }
}

/*
 * Persists a replication message as a Long key plus one String payload in column j3_repl_message,
 * under the entity name j3_repl_messages, and implements OpenJPA's PersistenceCapable contract by
 * hand. Without an attached StateManager, the getters and setters use the fields directly. With
 * one, reads announce the field index first, and writes pass the old and new values to the
 * manager, which does the assignment. Field indexes follow pcFieldNames order, id at 0 and msg at
 * 1, and the static block registers that metadata when the class loads.
 */
package org.apache.juddi.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The entity name also serves as the default table name and as the alias given to PCRegistry
 * below.
 */
@Entity(name = "j3_repl_messages")
public class ReplicationMessage implements PersistenceCapable {
    /**
     * Primary key, managed field index 0.
     */
    private Long id;
    /**
     * Message text, managed field index 1; it goes through the String-specific state manager calls
     * instead of the Object ones.
     */
    private String msg;

    /**
     * Notifies the manager of index 1 before reading, so a value that has not been loaded yet can
     * be fetched first.
     */
    @Column(name = "j3_repl_message")
    public String getMsg() {
        if (pcStateManager == null) {
            return pcgetMsg();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetMsg();
    }

    public void setMsg(String msg) {
        if (pcStateManager == null) {
            pcsetMsg(msg);
            return;
        }
        // No direct assignment: the manager receives the old and new text and performs the write,
        // which lets it track the change.
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1,
                pcgetMsg(), msg, StateManager.SET_USER);
    }

    @Id
    public Long getId() {
        if (pcStateManager == null) {
            return pcgetId();
        }
        pcStateManager.accessingField(pcInheritedFieldCount);
        return pcgetId();
    }

    public void setId(Long id) {
        if (pcStateManager == null) {
            pcsetId(id);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount,
                pcgetId(), id, StateManager.SET_USER);
    }

    /**
     * The raw field accessors apply no defaults; null is returned and stored as is.
     */
    protected Long pcgetId() {
        return id;
    }

    protected void pcsetId(Long id) {
        this.id = id;
    }

    protected String pcgetMsg() {
        return msg;
    }

    protected void pcsetMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Zero because no persistent superclass is registered, so the indexes run from 0 to 1.
     */
    private static int pcInheritedFieldCount = 0;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Transient; null means the instance is unmanaged, and each pc method checks this before
     * delegating.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class objects are resolved on first use through classForName and cached.
     */
    static Class longClass;
    static Class stringClass;
    static Class replicationMessageClass;

    public int pcGetEnhancementContractVersion() {
        return 1300381;
    }

    static {
        // The array position of each name is its field index; the switch statements and the key
        // copy depend on this order.
        pcFieldNames = new String[] { "id", "msg" };
        pcFieldTypes = new Class[] {
                longClass != null ? longClass : (longClass =
                        classForName("java.lang.Long")),
                stringClass != null ? stringClass : (stringClass =
                        classForName("java.lang.String")) };
        // One flag per field, in the same order as pcFieldNames.
        pcFieldFlags = new byte[] { 26, 26 };
        // Registers at class load under alias j3_repl_messages, with a prototype instance that
        // later instances can be created from.
        PCRegistry.register(
                replicationMessageClass != null ? replicationMessageClass
                        : (replicationMessageClass =
                                classForName("org.apache.juddi.model.ReplicationMessage")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "j3_repl_messages", new ReplicationMessage());
    }

    /**
     * Used by pcNewInstance when clearFields is set.
     */
    protected void pcClearFields() {
        id = null;
        msg = null;
    }

    /**
     * Attaches the manager, then copies the key from obj, which must be a LongId; a LongId holding
     * 12 gives an instance with id 12.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager,
            Object obj, boolean clearFields) {
        ReplicationMessage replicationMessage = new ReplicationMessage();
        if (clearFields)
            replicationMessage.pcClearFields();
        replicationMessage.pcStateManager = stateManager;
        replicationMessage.pcCopyKeyFieldsFromObjectId(obj);
        return replicationMessage;
    }

    /**
     * No key is copied; fields arrive later through pcReplaceField.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager,
            boolean clearFields) {
        ReplicationMessage replicationMessage = new ReplicationMessage();
        if (clearFields)
            replicationMessage.pcClearFields();
        replicationMessage.pcStateManager = stateManager;
        return replicationMessage;
    }

    /**
     * Matches the two entries of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    /**
     * Index 0 refreshes id through the Object call and index 1 refreshes msg through
     * replaceStringField; any other index throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            id = (Long) pcStateManager.replaceObjectField(this,
                    pcInheritedFieldCount + index);
            return;
        case 1:
            msg = pcStateManager.replaceStringField(this,
                    pcInheritedFieldCount + index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Handled in order; if an index is invalid, the earlier ones have already been replaced when
     * the exception is thrown.
     */
    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            pcReplaceField(indexes[i]);
        }
    }

    /**
     * Hands the raw values to the manager, null included, using the String call for msg.
     */
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            pcStateManager.providedObjectField(this, pcInheritedFieldCount + index,
                    id);
            return;
        case 1:
            pcStateManager.providedStringField(this, pcInheritedFieldCount + index,
                    msg);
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
     * Plain assignment from other; an index outside 0..1 throws.
     */
    protected void pcCopyField(ReplicationMessage other, int index) {
        index -= pcInheritedFieldCount;
        switch (index) {
        case 0:
            id = other.id;
            return;
        case 1:
            msg = other.msg;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share one non-null manager; two unmanaged instances fail the second
     * check with IllegalStateException.
     */
    public void pcCopyFields(Object obj, int[] indexes) {
        ReplicationMessage c = (ReplicationMessage) obj;
        if (c.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indexes.length; i++) {
            pcCopyField(c, indexes[i]);
        }
    }

    /**
     * This query and the status queries below return null or false when no manager is attached.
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
            // The helper checks for changes first, so isDirty also sees changes made outside the
            // setters.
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
     * Synchronized against concurrent swaps; an existing manager decides its own replacement.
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
     * Both overloads throw InternalException, so the key is never written into an existing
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
     * obj must be a LongId; its value is boxed and handed to the consumer at index 0, the id
     * field.
     */
    public void pcCopyKeyFieldsFromObjectId(
            FieldConsumer fieldconsumer, Object obj) {
        LongId longId = (LongId) obj;
        fieldconsumer.storeObjectField(pcInheritedFieldCount, new Long(longId
                .getId()));
    }

    /**
     * Writes id directly, without the manager.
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
                replicationMessageClass != null ? replicationMessageClass
                        : (replicationMessageClass =
                                classForName("org.apache.juddi.model.ReplicationMessage")),
                (String) obj);
    }

    /**
     * Builds a LongId from the current id value.
     */
    public Object pcNewObjectIdInstance() {
        return new LongId(replicationMessageClass != null ? replicationMessageClass
                : (replicationMessageClass =
                        classForName("org.apache.juddi.model.ReplicationMessage")),
                id);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so it can be used in the static
     * initializer and in inline expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Transient; nothing in this class sets it to DESERIALIZED, because the class has no
     * readObject.
     */
    private transient Object pcDetachedState;

    /**
     * A managed instance answers from its manager. An unmanaged one is TRUE only if its detached
     * state is set and is not DESERIALIZED. Otherwise pcisDetachedStateDefinitive is false, so the
     * result is null.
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
        return !pcisDetachedStateDefinitive() ? null : Boolean.FALSE;
    }

    /**
     * Always false, which makes the last branch of pcIsDetached return null.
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

}

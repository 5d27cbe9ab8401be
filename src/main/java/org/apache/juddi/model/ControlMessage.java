/*
 * Maps a control message as a JPA entity on table j3_control_message, whose only persistent value
 * is its Long key in column j3_id.
 */
package org.apache.juddi.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "j3_control_message")
public class ControlMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;

    @Id
    @Column(name = "j3_id")
    public Long getId() {
        return id;
    }

    /**
     * JPA reads the key through getId and writes it through this setter, so it holds whatever id
     * the caller assigns.
     */
    public void setId(Long id) {
        this.id = id;
    }
}

/*
 * JUnit test of the ReplicationMessage entity on an in-memory Derby database named replication,
 * reached through the juddi-model persistence unit. It stores two messages, reads them back by key
 * and by an ordered JPQL query, then changes one and removes the other in a second transaction. A
 * third EntityManager confirms both changes were written.
 */
package org.apache.juddi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReplicationMessageTest {
    private EntityManagerFactory emf;

    @Before
    public void open() {
        // The connection URL override replaces the unit's database with an in-memory Derby one,
        // created if it does not yet exist.
        emf = Persistence.createEntityManagerFactory("juddi-model", Collections.singletonMap(
                "openjpa.ConnectionURL", "jdbc:derby:memory:replication;create=true"));
    }

    @After
    public void close() {
        emf.close();
    }

    @Test
    public void storeReadChangeAndDelete() {
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        em.persist(message(1L, "first"));
        em.persist(message(2L, "second"));
        em.getTransaction().commit();
        em.close();

        em = emf.createEntityManager();
        assertEquals("first", em.find(ReplicationMessage.class, 1L).getMsg());
        assertEquals("second", em.find(ReplicationMessage.class, 2L).getMsg());
        // Because of the order by id, index 0 is message 1 and index 1 is message 2, which the
        // asserts below rely on.
        List<ReplicationMessage> all = em.createQuery("select m from j3_repl_messages m order by m.id",
                ReplicationMessage.class).getResultList();
        assertEquals(2, all.size());
        assertEquals(Long.valueOf(1L), all.get(0).getId());
        assertEquals(Long.valueOf(2L), all.get(1).getId());
        em.getTransaction().begin();
        // The entity is still managed, so the commit writes the new text without any merge call.
        all.get(0).setMsg("changed");
        em.remove(all.get(1));
        em.getTransaction().commit();
        em.close();

        em = emf.createEntityManager();
        assertEquals("changed", em.find(ReplicationMessage.class, 1L).getMsg());
        assertNull(em.find(ReplicationMessage.class, 2L));
        em.close();
    }

    private static ReplicationMessage message(Long id, String text) {
        ReplicationMessage message = new ReplicationMessage();
        message.setId(id);
        message.setMsg(text);
        return message;
    }
}

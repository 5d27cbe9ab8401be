/*
 * JUnit tests of how CommunicationGraph stores its node, edge and control message lists through
 * the juddi-model persistence unit on an in-memory Derby database. Before each test, a graph with
 * id 1 owning nodes 10 and 11, edge 20 and control message 30 is seeded. The first test checks
 * that adding and removing work through the graph alone. The second detaches, serializes and
 * merges a changed copy. The third calls the OpenJPA enhancement methods on the class directly and
 * expects specific exceptions.
 */
package org.apache.juddi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommunicationGraphTest {
    private EntityManagerFactory emf;

    @Before
    public void open() {
        // Appending System.nanoTime to the database name gives each test its own empty in-memory
        // database, so changes made by one test never reach another.
        emf = Persistence.createEntityManagerFactory("juddi-model", Collections.singletonMap(
                "openjpa.ConnectionURL", "jdbc:derby:memory:graph" + System.nanoTime() + ";create=true"));
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        CommunicationGraph graph = new CommunicationGraph();
        graph.setId(1L);
        // The lists are copied into ArrayList because Arrays.asList is fixed-size and the tests
        // later add to and remove from them.
        graph.setNode(new ArrayList<Node>(Arrays.asList(node(10L), node(11L))));
        Edge edge = new Edge();
        edge.setId(20L);
        graph.setEdge(new ArrayList<Edge>(Arrays.asList(edge)));
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.setId(30L);
        graph.setControlMessage(new ArrayList<ControlMessage>(Arrays.asList(controlMessage)));
        // Only the graph is persisted, so the child rows must come from cascading; the next test
        // reads them back as evidence of this.
        em.persist(graph);
        em.getTransaction().commit();
        em.close();
    }

    @After
    public void close() {
        emf.close();
    }

    @Test
    public void cascadesStoreReadChangeAndRemove() {
        EntityManager em = emf.createEntityManager();
        CommunicationGraph graph = em.find(CommunicationGraph.class, 1L);
        assertEquals(Arrays.asList(10L, 11L), nodeIds(graph.getNode()));
        assertEquals(Long.valueOf(20L), graph.getEdge().get(0).getId());
        assertEquals(1, graph.getEdge().size());
        assertEquals(Long.valueOf(30L), graph.getControlMessage().get(0).getId());
        assertEquals(1, graph.getControlMessage().size());
        em.getTransaction().begin();
        // Node 12 is never passed to persist; committing is expected to store it only because it
        // was added to the managed graph's list.
        graph.getNode().add(node(12L));
        em.getTransaction().commit();
        em.close();

        em = emf.createEntityManager();
        graph = em.find(CommunicationGraph.class, 1L);
        // The expected order 10, 11, 12 means the list must come back from a fresh EntityManager
        // in insertion order.
        assertEquals(Arrays.asList(10L, 11L, 12L), nodeIds(graph.getNode()));
        em.getTransaction().begin();
        em.remove(graph);
        em.getTransaction().commit();
        // After removing the graph, the expected nulls for ids 10, 20 and 30 require the remove to
        // cascade to every child table.
        assertNull(em.find(CommunicationGraph.class, 1L));
        assertNull(em.find(Node.class, 10L));
        assertNull(em.find(Edge.class, 20L));
        assertNull(em.find(ControlMessage.class, 30L));
        em.close();
    }

    @Test
    public void detachedGraphSurvivesSerializationAndMerges() throws Exception {
        EntityManager em = emf.createEntityManager();
        CommunicationGraph graph = em.find(CommunicationGraph.class, 1L);
        // Each result is discarded; the calls load the collections while the graph is still
        // managed, so the detached copy still carries them.
        graph.getNode();
        graph.getEdge();
        graph.getControlMessage();
        em.detach(graph);
        em.close();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The object stream round trip gives a copy with no tie to any EntityManager.
        out.writeObject(graph);
        out.close();
        CommunicationGraph copy = (CommunicationGraph) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Index 0 is node 10, so after the merge only 11 should remain; edges go to empty, while
        // the control message list is left unchanged at one element.
        copy.getNode().remove(0);
        copy.getEdge().clear();

        em = emf.createEntityManager();
        em.getTransaction().begin();
        em.merge(copy);
        em.getTransaction().commit();
        em.close();

        em = emf.createEntityManager();
        graph = em.find(CommunicationGraph.class, 1L);
        assertEquals(Arrays.asList(11L), nodeIds(graph.getNode()));
        assertTrue(graph.getEdge().isEmpty());
        assertEquals(1, graph.getControlMessage().size());
        em.close();
    }

    @Test
    public void enhancementContractRules() {
        CommunicationGraph fresh = new CommunicationGraph();
        assertTrue(fresh.getNode().isEmpty());
        assertTrue(fresh.getControlMessage().isEmpty());
        // A new graph starts with empty node and control message lists, but its edge list is null.
        assertNull(fresh.getEdge());

        // The string "7" is parsed into a LongId with value 7, typed to CommunicationGraph.
        LongId id = (LongId) fresh.pcNewObjectIdInstance("7");
        assertEquals(7L, id.getId());
        assertEquals(CommunicationGraph.class, id.getType());
        try {
            fresh.pcCopyKeyFieldsToObjectId(id);
            fail("key fields copied into an object id");
        } catch (InternalException expected) {
        }
        try {
            // Field index 2 is copied while neither object has a state manager, which must raise
            // IllegalStateException.
            fresh.pcCopyFields(new CommunicationGraph(), new int[] { 2 });
            fail("fields copied without a state manager");
        } catch (IllegalStateException expected) {
        }

        EntityManager em = emf.createEntityManager();
        CommunicationGraph managed = em.find(CommunicationGraph.class, 1L);
        assertNotNull(managed.pcGetStateManager());
        try {
            // The source has no state manager but the target is managed, and this mismatch must
            // raise IllegalArgumentException.
            managed.pcCopyFields(fresh, new int[] { 2 });
            fail("fields copied across state managers");
        } catch (IllegalArgumentException expected) {
        }
        em.close();
    }

    private static Node node(Long id) {
        Node node = new Node();
        node.setId(id);
        return node;
    }

    /**
     * Keeps the list order, so the equality asserts also check the order of the nodes.
     */
    private static List<Long> nodeIds(List<Node> nodes) {
        List<Long> ids = new ArrayList<Long>();
        for (Node node : nodes) {
            ids.add(node.getId());
        }
        return ids;
    }
}

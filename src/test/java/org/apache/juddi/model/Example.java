/*
 * Command-line program that stores one ReplicationMessage per argument, numbered from 1, and a
 * CommunicationGraph with id 1 holding two nodes, one edge and one control message. Everything is
 * committed in a single transaction. It then reads the data back with a second EntityManager and
 * prints the message texts and the graph's child ids. No connection URL is overridden, so it uses
 * the database set in the juddi-model unit.
 */
package org.apache.juddi.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceUnitUtil;

/**
 * Runnable example, not a test: stores each argument as a ReplicationMessage and one
 * CommunicationGraph, then reads them back from the embedded database and prints them.
 */
public class Example {
    public static void main(String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("juddi-model");
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        for (int i = 0; i < args.length; i++) {
            ReplicationMessage message = new ReplicationMessage();
            // Ids start at 1, so arguments "a" and "b" become messages 1 and 2.
            message.setId(Long.valueOf(i + 1));
            message.setMsg(args[i]);
            em.persist(message);
        }
        CommunicationGraph graph = new CommunicationGraph();
        graph.setId(1L);
        graph.getNode().add(node(1L));
        graph.getNode().add(node(2L));
        Edge edge = new Edge();
        edge.setId(1L);
        // A new graph's edge list is null, unlike its node and control message lists, so it must
        // be set before adding to it.
        graph.setEdge(new ArrayList<Edge>());
        graph.getEdge().add(edge);
        ControlMessage controlMessage = new ControlMessage();
        controlMessage.setId(1L);
        graph.getControlMessage().add(controlMessage);
        em.persist(graph);
        em.getTransaction().commit();
        em.close();

        em = emf.createEntityManager();
        for (ReplicationMessage message : em.createQuery(
                "select m from j3_repl_messages m order by m.id", ReplicationMessage.class).getResultList()) {
            System.out.println("message " + message.getId() + ": " + message.getMsg());
        }
        graph = em.find(CommunicationGraph.class, 1L);
        PersistenceUnitUtil util = emf.getPersistenceUnitUtil();
        System.out.println("graph " + graph.getId() + ": nodes " + ids(util, graph.getNode()) + ", edges "
                + ids(util, graph.getEdge()) + ", control messages " + ids(util, graph.getControlMessage()));
        em.close();
        emf.close();
    }

    private static Node node(Long id) {
        Node node = new Node();
        node.setId(id);
        return node;
    }

    /**
     * Reads each key through PersistenceUnitUtil, so one helper serves node, edge and control
     * message lists alike.
     */
    private static List<Object> ids(PersistenceUnitUtil util, List<?> entities) {
        List<Object> ids = new ArrayList<Object>();
        for (Object entity : entities) {
            ids.add(util.getIdentifier(entity));
        }
        return ids;
    }
}

/*
 * Drives DebugManager against a separate JVM that runs SimpleProcessorPolicy under the JDWP agent,
 * which waits on a free local port until the manager attaches. Suspensions and state changes reach
 * the test through a property-change listener on the DebugInfo and are queued as processor ids or
 * debugger state names. The child's console lines go to a second queue. Each test sets breakpoints
 * before starting, then steps, resumes or stops, and reads the events in order.
 */
package com.zalroren.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalroren.debug.info.Breakpoint;
import com.zalroren.debug.info.DebugInfo;
import com.zalroren.debug.info.DebugProtocolInfo.ProtocolInfo;
import com.zalroren.esb.executor.policy.message.SimpleProcessorPolicy;

import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Attaches the real DebugManager to the engine stand-in (stubs/engine) run in its own JVM.
 */
public class DebugManagerTest {
    /**
     * The child JVM, forcibly ended after each test.
     */
    private Process _target;
    private DebugManager _manager = new DebugManager();
    /**
     * Filled from the listener's thread; nextEvent takes from it with a timeout.
     */
    private BlockingQueue<String> _events = new LinkedBlockingQueue<String>();
    private BlockingQueue<String> _output = new LinkedBlockingQueue<String>();
    /**
     * Found by binding port 0 and closing the socket at once, so the child JVM can bind the same
     * number.
     */
    private String _port;

    @Before
    public void listen() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            _port = String.valueOf(socket.getLocalPort());
        }
        // Registered before any session starts, so no event is missed. A suspend event queues the
        // id of the processor stopped at; any other property queues the debugger state, e.g.
        // FINISH.
        _manager.fetchDebugInfo().addPropertyChangeListener((PropertyChangeEvent event) -> {
            DebugInfo info = (DebugInfo) event.getNewValue();
            _events.add(DebugInfo.PROPERTY_SUSPEND.equals(event.getPropertyName())
                    ? info.getProcessorInfo().getProcessorId() : info.getDebuggerState().toString());
        });
    }

    @After
    public void stopTarget() throws Exception {
        if (_target != null) {
            // Ends a child still suspended or waiting for a debugger, so no JVM outlives the test.
            _target.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    private String nextEvent() throws InterruptedException {
        // Waits up to 20 s, so a missing event fails the test instead of hanging it.
        String event = _events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no debug event in time", event);
        return event;
    }

    private void breakAt(String... processorIds) {
        for (String id : processorIds) {
            // Uses the processor id for both constructor arguments.
            _manager.fetchBreakpoints().add(new Breakpoint(id, id));
        }
    }

    /** Starts the stand-in with these messages, waiting for the debugger on _port, and attaches to it. */
    private void startDebug(String... messageIds) throws Exception {
        // The class path entry holding SimpleProcessorPolicy, which the child runs as its main
        // class.
        String classes = new File(SimpleProcessorPolicy.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // suspend=y holds the child before main until a debugger attaches, so no processor runs
        // before the breakpoints are in place.
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
                "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:" + _port,
                "-cp", classes, SimpleProcessorPolicy.class.getName()));
        command.addAll(List.of(messageIds));
        _target = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(_target.getInputStream()));
        // Error output is merged in, and the agent's first line announces that it is listening, so
        // the port is open before the manager attaches.
        assertTrue(output.readLine().startsWith("Listening for transport dt_socket"));
        // Drains the rest of the output on its own thread, so the child does not stall on a full
        // pipe and its lines reach _output.
        new Thread(() -> output.lines().forEach(_output::add)).start();
        _manager.startDebug(_port);
    }

    @Test
    public void stopsAtTheBreakpointStepsToTheNextProcessorAndResumesToTheEnd() throws Exception {
        breakAt("p2");
        startDebug();

        // The breakpoint at p2 suspends the run, while p1, having none, runs past.
        assertEquals("p2", nextEvent());
        DebugInfo info = _manager.fetchDebugInfo();
        assertEquals("transform", info.getProcessorInfo().getProcessorName());
        assertEquals("com.zalroren.esb.processor.Processor", info.getProcessorInfo().getProcessorType());
        assertEquals("msg-1", info.getMessageContextInfo().getMessageId());
        assertEquals("<order>42</order>", info.getMessageContextInfo().getPayloadString());
        // Message properties arrive as name and value pairs; the first is contentType with
        // text/xml.
        ProtocolInfo[] properties = info.getProtocolInfo().getProperties();
        assertArrayEquals(new String[] {"contentType", "text/xml"},
                new String[] {properties[0].getPropertyName(), properties[0].getPropertyValue()});

        // Stepping suspends at the following processor, p3, which has no breakpoint of its own.
        _manager.nextProcessor();
        assertEquals("p3", nextEvent());

        _manager.resumeDebug();
        // Resuming runs to the end: the debugger state becomes FINISH and the child exits.
        assertEquals("FINISH", nextEvent());
        assertTrue(_target.waitFor(20, TimeUnit.SECONDS));
    }

    @Test
    public void disabledOrSkippedBreakpointsDoNotStop() throws Exception {
        breakAt("p1", "p2");
        // Breakpoint 0 (p1) is disabled and breakpoint 1 (p2) is set to skip, so neither may
        // suspend the run.
        _manager.fetchBreakpoints().getBreakpoints().get(0).disableBreakpoint();
        _manager.fetchBreakpoints().getBreakpoints().get(1).skipBreakpoint(true);
        startDebug();

        assertEquals("FINISH", nextEvent());
    }

    @Test
    public void stopDebugEndsTheTarget() throws Exception {
        breakAt("p1");
        startDebug();
        assertEquals("p1", nextEvent());

        // Stopping while suspended ends the child process, and FINISH follows.
        _manager.stopDebug();
        assertTrue(_target.waitFor(20, TimeUnit.SECONDS));
        assertEquals("FINISH", nextEvent());
    }

    @Test
    public void resumeReleasesEveryStoppedRequest() throws Exception {
        breakAt("p1");
        // Each of the two messages reaches the breakpoint at p1, giving two suspend events.
        startDebug("msg-1", "msg-2");
        assertEquals("p1", nextEvent());
        assertEquals("p1", nextEvent());

        // One resume releases both stopped messages. The loop skips other output lines until two
        // executed p1 lines have been seen.
        _manager.resumeDebug();
        for (int executed = 0; executed < 2; ) {
            String line = _output.poll(20, TimeUnit.SECONDS);
            assertNotNull("both messages go on past p1", line);
            executed += line.equals("executed p1") ? 1 : 0;
        }
    }

    @Test
    public void failedAttachFinishesTheSession() throws Exception {
        // Nothing listens on _port, so attaching fails and the session still ends with FINISH. The
        // calls after it must not throw with no target attached.
        _manager.startDebug(_port);

        assertEquals("FINISH", nextEvent());
        _manager.nextProcessor();
        _manager.resumeDebug();
        _manager.stopDebug();
    }
}

/*
 * Runs a remote debugging session on its own thread by attaching to a JVM through a JDI socket
 * connector, and passes control calls in from the caller's thread. The manager creates one
 * DebugInfo and one Breakpoints up front and shares both with the EventThread, so callers can read
 * status and edit breakpoints through the fetch methods. startDebug builds a DebugThread that
 * attaches, hands both shared objects to a new EventThread, resumes the target and waits for the
 * event loop to end before marking FINISH. startDebug must be called first, because stopDebug,
 * resumeDebug and nextProcessor call straight through _debugThread.
 */
package com.zalroren.debug;

import com.zalroren.debug.info.Breakpoints;
import com.zalroren.debug.info.DebugInfo;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.tools.jdi.SocketAttachingConnector;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 调试管理器
 *
 */
public class DebugManager {
    private DebugInfo _debugInfo;
    private Breakpoints _breakpoints;
    /**
     * Replaced on every startDebug call; the control methods act only on the latest one.
     */
    private DebugThread _debugThread;

    public DebugManager() {
        _breakpoints = new Breakpoints();
        _debugInfo = new DebugInfo();
    }
    public void startDebug() {
        _debugThread = new DebugThread();
        _debugThread.start();
    }
    public void startDebug(String debugPort){
        _debugThread = new DebugThread(debugPort);
        _debugThread.start();
    }
    public DebugInfo fetchDebugInfo(){
        return _debugInfo;
    }
    public Breakpoints fetchBreakpoints(){
        return _breakpoints;
    }
    public void stopDebug(){
        _debugThread.stopDebug();
    }
    public void resumeDebug() {
        _debugThread.resumeDebug();
    }
    public void nextProcessor(){
        _debugThread.nextProcessor();
    }

    class DebugThread extends Thread {
        private static final String Reserved_Debug_addr = "127.0.0.1";
        private static final String Reserved_Debug_port = "1985";
        /**
         * Volatile because launchTarget sets it on this thread while stopDebug reads it from the
         * caller's thread; it is null until attach returns.
         */
        private volatile VirtualMachine _vm;
        private String _debugAddr;
        private String _debugPort;
        /**
         * Volatile for the same cross-thread reads; resumeDebug and nextProcessor ignore calls
         * made before startDebug creates it.
         */
        private volatile EventThread _eventThread;

        public DebugThread() {
            this(Reserved_Debug_addr, Reserved_Debug_port);
        }

        public DebugThread(String debugPort) {
            this(Reserved_Debug_addr, debugPort);
        }

        public DebugThread(String debugAddr, String debugPort) {
            this._debugAddr = debugAddr;
            this._debugPort = debugPort;
        }

        /**
         * Attach and event handling run in order on this thread; if attach fails the exception is
         * printed, startDebug is never reached and the session is FINISH.
         */
        public void run() {
            try {
                launchTarget();
                startDebug();
            } catch (IOException e) {
                e.printStackTrace();
                _debugInfo.setDebuggerState(DebugState.FINISH);
            } catch (IllegalConnectorArgumentsException e) {
                e.printStackTrace();
                _debugInfo.setDebuggerState(DebugState.FINISH);
            }
        }

        /**
         * Uses the first socket attaching connector in the manager's list, fills in its hostname
         * and port arguments and attaches; with no such connector it returns and _vm stays null.
         */
        private void launchTarget() throws IOException, IllegalConnectorArgumentsException {
            VirtualMachineManager vmm = Bootstrap.virtualMachineManager();
            List<AttachingConnector> connectorList = vmm.attachingConnectors();
            SocketAttachingConnector connector = null;
            for (AttachingConnector attachingConnector : connectorList) {
                if (attachingConnector instanceof SocketAttachingConnector) {
                    connector = (SocketAttachingConnector) attachingConnector;
                    break;
                }
            }
            if (connector == null) {
                return;
            }
            Map connectorArgs = connector.defaultArguments();
            Connector.Argument host = (Connector.Argument) connectorArgs.get("hostname");
            Connector.Argument port = (Connector.Argument) connectorArgs.get("port");
            host.setValue(_debugAddr);
            port.setValue(_debugPort);
            /*
             * 这里创建远程VM连接，并返回
             */
            _vm = connector.attach(connectorArgs);
        }

        /**
         * The EventThread constructor registers its requests before the resume below, so class
         * loads after that point are reported. Breakpoints are handed over before start because
         * the first breakpoint event reads them.
         */
        private void startDebug() {
            _eventThread = new EventThread(_vm, _debugInfo);
            _eventThread.setBreakpoints(_breakpoints);
            _eventThread.start();
            _vm.resume();
            //等待事件处理线程结束
            try {
                // Blocks this thread until the event loop stops after disconnect; an interrupt
                // skips straight to FINISH.
                _eventThread.join();
            } catch (InterruptedException exc) {
            }
            _debugInfo.setDebuggerState(DebugState.FINISH);
        }

        public void stopDebug(){
            if (_vm != null){
                _vm.exit(0);
            }
        }
        public void resumeDebug(){
            if (_eventThread == null){
                return;
            }
            _eventThread.setDebugState(DebugState.NORMAL);
            _eventThread.resumeThread();
        }
        public void nextProcessor(){
            if (_eventThread == null){
                return;
            }
            _eventThread.setDebugState(DebugState.NEXT);
            _eventThread.resumeThread();
            // Clears the published suspended flag even when no thread was paused, which is the
            // case where resumeThread returns early.
            _debugInfo.suspend(false);
        }
    }
}

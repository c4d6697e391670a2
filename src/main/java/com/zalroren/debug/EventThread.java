/*
 * Listens to the JDI event queue of an attached JVM and pauses target threads when a flow
 * processor starts. The constructor asks to be told when two policy classes and a message context
 * class load. When they do, handleClassPrepareEvent puts a breakpoint at the entry of
 * executeProcessor and a watch on the context's _processedState field. On each breakpoint,
 * filterBreakpoint decides from _state and Breakpoints whether to stop. If it stops, processor,
 * message id, payload and protocol properties are read through JDI field reads and remote method
 * calls into the shared DebugInfo, and the thread stays suspended until resumeThread.
 * setDebugState and resumeThread come from the controlling thread, and suspendThread and
 * resumeThread share this object's lock around _lastThreads.
 */
package com.zalroren.debug;

import com.zalroren.debug.info.Breakpoints;
import com.zalroren.debug.info.DebugInfo;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Type;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.ModificationWatchpointEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.ModificationWatchpointRequest;
import com.sun.jdi.request.ThreadDeathRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * debug 时 JVM 监听事件处理线程
 *
 */
public class EventThread extends Thread {

    /**
     * Only the first method with this name in each prepared policy class gets a breakpoint, so of
     * several overloads just one is covered.
     */
    private static final String FLOW_BREAKPOINT = "executeProcessor";
    //基于流程的编排类
    private static final String FLOW_EXECUTOR_CLASS = "com.zalroren.esb.executor.policy.message.SimpleProcessorPolicy";
    //面向事务的编排类
    private static final String FLOW_EXECUTOR_TRANS_CLASS = "com.zalroren.esb.executor.policy.message.TransactionProcessorPolicy";
    //流程消息上下文，主要用于获取运行状态
    private static final String FLOW_MESSAGECONTEXT_CLASS = "com.zalroren.esb.message.inmsg.GloryMessageContext";
    //处理逻辑参数，包含流程信息和消息体
    private static final String DEBUG_FLOW_INFO_PROCESSOR = "processor";
    /**
     * Field names are matched exactly against the target's fields. If _id is absent,
     * filterBreakpoint never sets score and the thread is never paused; if another name is absent,
     * its value is simply left unset in DebugInfo.
     */
    private static final String DEBUG_FLOW_INFO_PROCESSOR_ID = "_id";
    private static final String DEBUG_FLOW_INFO_PROCESSOR_NAME = "_name";
    private static final String DEBUG_FLOW_INFO_MESSAGECONTEXT = "messageContext";
    private static final String DEBUG_FLOW_INFO_MESSAGECONTEXT_ID = "_ID";
    private static final String DEBUG_FLOW_INFO_MESSAGE_PROTOCOL =  "_msgProtocol";
    private static final String DEBUG_FLOW_INFO_MESSAGECONTEXT_EXECUTE_STATE =  "_processedState";
    /**
     * Method names are looked up and invoked inside the target VM by invokeObjectMethod or
     * getMessagePayload, never through local reflection.
     */
    private static final String DEBUG_FLOW_METHOD_GET_PROPERTY_VALUES = "getProtocolProperties";
    private static final String DEBUG_FLOW_METHOD_GET_PAYLOAD = "getPayload";
    private static final String DEBUG_FLOW_METHOD_KEYSET = "keySet";
    private static final String DEBUG_FLOW_METHOD_GET = "get";
    private static final String DEBUG_FLOW_METHOD_TOARRAY = "toArray";
    private static final String DEBUG_FLOW_METHOD_TOSTRING = "toString";

    private Breakpoints _breakpoints;
    private VirtualMachine _vm;   // remote virtual machine
    /**
     * The loop condition of both run and handleDisconnectedException; only vmDisconnectEvent
     * clears it.
     */
    private boolean _connected = true;  // JVM connected
    private boolean _vmDied = true;

    //线程相关
    private final List<ThreadReference> _lastThreads = new ArrayList<ThreadReference>();
    private boolean _isSuspend = false;

    //状态
    private DebugState _state = DebugState.NORMAL;
    private String _runToProcessor = null;

    //debug 调试信息
    private DebugInfo _debugInfo;

    /**
     * 设置调试信息,添加流程处理相关事件
     * @param vm
     * @param debugInfo
     */
    public EventThread(VirtualMachine vm,DebugInfo debugInfo) {
        _vm = vm;
        _debugInfo = debugInfo;
        // Registering here, before start and before DebugThread resumes the VM, means no class
        // load or breakpoint slips past unobserved.
        setEventRequests();
    }

    /**
     * Sets both the published state and the local _state that isProcessorScore switches on.
     */
    public void setDebugState(DebugState state){
        _debugInfo.setDebuggerState(state);
        _state = state;
    }

    public void setBreakpoints(Breakpoints breakpoints) {
        _breakpoints = breakpoints;
    }

    /**
     * 添加 VM 中事件请求
     * 1. 动作则是由 VM ->触发Event事件
     */
    void setEventRequests(){
        EventRequestManager mgr = _vm.eventRequestManager();
        //针对线程停止
        ThreadDeathRequest tdr = mgr.createThreadDeathRequest();
        tdr.setSuspendPolicy(EventRequest.SUSPEND_ALL);
        tdr.enable();

        //针对class 加载完成,基于流程的处理策略类
        ClassPrepareRequest cpr = mgr.createClassPrepareRequest();
        cpr.setSuspendPolicy(EventRequest.SUSPEND_ALL);
        cpr.addClassFilter(FLOW_EXECUTOR_CLASS);
        cpr.enable();

        //针对class 加载完成,面向事务的处理策略类
        ClassPrepareRequest cpr2 = mgr.createClassPrepareRequest();
        cpr2.setSuspendPolicy(EventRequest.SUSPEND_ALL);
        cpr2.addClassFilter(FLOW_EXECUTOR_TRANS_CLASS);
        cpr2.enable();

        //针对class 加载完成,Glory消息上下文
        ClassPrepareRequest cpr1 = mgr.createClassPrepareRequest();
        cpr1.setSuspendPolicy(EventRequest.SUSPEND_ALL);
        cpr1.addClassFilter(FLOW_MESSAGECONTEXT_CLASS);
        cpr1.enable();
    }

    /**
     * After each event set is handled it is resumed, also when a handler fails, except where a
     * breakpoint has suspended its thread separately; that thread stays paused until resumeThread.
     */
    public void run() {
        EventQueue queue = _vm.eventQueue();
        while (_connected) {
            try {
                // Blocks until the target reports the next event set.
                EventSet eventSet = queue.remove();
                EventIterator it = eventSet.eventIterator();
                // 处理相关事件
                try {
                    while (it.hasNext()) {
                        handleEvent(it.nextEvent());
                    }
                } catch (VMDisconnectedException discExc) {
                    // Rethrown so the outer catch can drain the queue; any other runtime failure
                    // in a handler is only printed, and the loop goes on to resume the set.
                    throw discExc;
                } catch (RuntimeException exc) {
                    exc.printStackTrace();
                }
                eventSet.resume();
            }catch (InterruptedException exc) {

            } catch (VMDisconnectedException discExc) {
                /**
                 * VM中处理类异常
                 */
                handleDisconnectedException();
                break;
            }
        }
    }

    /**
     * Event types with no branch here fall through and are ignored; the set is still resumed by
     * run.
     */
    private void handleEvent(Event event){
        if (event instanceof BreakpointEvent){
            handleBreakpointEvent((BreakpointEvent)event);
        }else if (event instanceof ExceptionEvent){
            handleExceptionEvent((ExceptionEvent)event);
        }else if (event instanceof ModificationWatchpointEvent) {
            handleWatchEvent((ModificationWatchpointEvent)event);
        }else if (event instanceof ThreadDeathEvent) {
            handleThreadDeathEvent((ThreadDeathEvent)event);
        } else if (event instanceof ClassPrepareEvent){
            handleClassPrepareEvent((ClassPrepareEvent) event);
        } else if (event instanceof VMStartEvent){
            handleStartVMEvent((VMStartEvent)event);
        } else if (event instanceof VMDeathEvent) {
            vmDeathEvent((VMDeathEvent)event);
        } else if (event instanceof VMDisconnectEvent) {
            vmDisconnectEvent((VMDisconnectEvent)event);
        }
    }

    /**
     * For the message context class it watches the first field named _processedState among all
     * fields, inherited ones included. For a policy class it puts a breakpoint on the first
     * executeProcessor from allMethods.
     */
    private void handleClassPrepareEvent(ClassPrepareEvent event){
        EventRequestManager mgr = _vm.eventRequestManager();
        if (event.referenceType().name().equals(FLOW_MESSAGECONTEXT_CLASS)){
            List<Field> fields = event.referenceType().allFields();
            for (Field field: fields){
                if (DEBUG_FLOW_INFO_MESSAGECONTEXT_EXECUTE_STATE.equals(field.name())){
                    ModificationWatchpointRequest mwr = mgr.createModificationWatchpointRequest(field);
                    // With SUSPEND_NONE a write to the field is reported without stopping the
                    // target.
                    mwr.setSuspendPolicy(EventRequest.SUSPEND_NONE);
                    mwr.enable();
                    break;
                }
            }
        }else{
            /**
             * 针对流程处理类，在处理方法入口添加断点
             */
            List<Method> methods = event.referenceType().allMethods();
            for (Method method : methods) {
                /*   TODO: 对每一个加载的类,这里是否可以不采用轮询，采用规约编程的方法，例如遵循一定的规则，这样可以直接定位 */
                if (FLOW_BREAKPOINT.equals(method.name())) {
                    // method.location() is the method's first executable location, so the
                    // breakpoint fires before the body runs, while its parameters are visible as
                    // locals.
                    BreakpointRequest breakpointRequest = mgr.createBreakpointRequest(method.location());
                    breakpointRequest.setSuspendPolicy(EventRequest.SUSPEND_ALL);
                    breakpointRequest.enable();
                    break;
                }
            }
        }
    }

    private void handleBreakpointEvent(BreakpointEvent event){
        try{
            /*获得断点事件后,就会获取当前栈信息*/
            StackFrame currentFrame = event.thread().frame(0);
            /*TODO:这里可以设置多个参数，可方便统计*/
            LocalVariable processor = currentFrame.visibleVariableByName(DEBUG_FLOW_INFO_PROCESSOR);
            Value value = currentFrame.getValue(processor);
            ObjectReference processorValue = null;
            if (value instanceof ObjectReference){
                processorValue  =  (ObjectReference)value;
            }
            // A null processor local has nothing to stop at.
            if (value == null){
                return;
            }
            Type type = value.type();
            ReferenceType processorType = null;
            if (type instanceof ReferenceType){
                processorType = (ReferenceType)type;
            }
            // Collection comes before suspendThread and while this event set still holds the
            // thread suspended; invokeMethod inside collectMessageInfo needs that event-suspended
            // thread.
            boolean needSuspend = filterBreakpoint(processorValue,processorType);
            if (needSuspend){
                collectMessageInfo(event.thread(),currentFrame);
            }
            if (needSuspend){
                suspendThread(event.thread());
            }
        } catch (AbsentInformationException e) {
            // Raised when the target class lacks local variable information; the thread is then
            // not paused.
            e.printStackTrace();
        } catch (IncompatibleThreadStateException e) {
            e.printStackTrace();
        } catch (ClassNotLoadedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks fields in allFields order. Example: with _name listed before _id, the name is stored,
     * then _id sets score; once both are known they are written to ProcessorInfo and the loop
     * ends. A false score returns at once; a missing _name leaves ProcessorInfo untouched.
     */
    private boolean filterBreakpoint(ObjectReference processorValue,ReferenceType referencetype){
        List<Field> fields = referencetype.allFields();
        //用于标示
        boolean score = false;
        String processorId = null;
        String processName = null;
        for (Field field : fields){
            if (field.name().equals(DEBUG_FLOW_INFO_PROCESSOR_ID)){
                processorId = getProcessorInfo(processorValue,field);
                score = isProcessorScore(processorId);
                if (!score){
                    return score;
                }
            }else if (field.name().equals(DEBUG_FLOW_INFO_PROCESSOR_NAME)){
                processName = getProcessorInfo(processorValue,field);
            }
            if (null != processorId && null != processName){
                _debugInfo.getProcessorInfo().setProcessorId(processorId);
                _debugInfo.getProcessorInfo().setProcessorName(processName);
                String processorType = processorValue.toString();
                // The type text is cut from the mirror's toString, from a fixed offset up to the
                // first "("; text without "(" makes substring throw, which run prints.
                processorType = processorType.substring(12,processorType.indexOf("("));
                _debugInfo.getProcessorInfo().setProcessorType(processorType);
                break;
            }
        }
        return score;
    }

    /**
     * NORMAL stops only at ids held in Breakpoints, NEXT stops at every processor, RUNTO only at
     * an id equal to _runToProcessor, and FINISH stops at none.
     */
    private boolean isProcessorScore(String processorId){
        boolean score = false;
        switch (_state){
            case NORMAL:
                score = _breakpoints.containBreakpoint(processorId);
                break;
            case NEXT:
                score = true;
                break;
            case RUNTO:
                if (processorId.equals(_runToProcessor)){
                    score = true;
                }
                break;
            default:break;
        }
        return score;
    }

    private String getProcessorInfo(ObjectReference value,Field field){
        // A plain field read from the mirror; no method runs in the target.
        Value infoValue = value.getValue(field);
        return getStringValue(infoValue);
    }

    /**
     * The text of a string mirror, without the quotes JDI puts around it; null gives "" so callers
     * never store null.
     */
    private String getStringValue(Value value){
        if (value instanceof StringReference){
            return ((StringReference) value).value();
        }
        if (value != null){
            String string = value.toString();
            return string.replaceAll("\"","");
        }
        return "";
    }

    /**
     * Reads the messageContext parameter, fetches the payload, then scans fields until both _ID
     * and _msgProtocol have been handled; the count of 2 ends the scan early.
     */
    private void collectMessageInfo(ThreadReference thread, StackFrame currentFrame) throws AbsentInformationException, ClassNotLoadedException {
        LocalVariable messageContext = currentFrame.visibleVariableByName(DEBUG_FLOW_INFO_MESSAGECONTEXT);
        Value messageContextValue = currentFrame.getValue(messageContext);
        Type type = messageContextValue.type();
        if (type instanceof ReferenceType){
            ReferenceType referencetype = (ReferenceType) type;
            List<Field> fields = referencetype.allFields();
            if (messageContextValue instanceof  ObjectReference){
                ObjectReference mirrorObject = (ObjectReference)messageContextValue;
                try {
                    objectValueToString(thread, mirrorObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getMessagePayload(mirrorObject, thread);
                int collectCount = 0;
                for (Field field:fields){
                    String fieldName = field.name();
                    if (fieldName.equals(DEBUG_FLOW_INFO_MESSAGECONTEXT_ID)){
                        getMessageId(field,mirrorObject);
                        collectCount++;
                    }else if (fieldName.equals(DEBUG_FLOW_INFO_MESSAGE_PROTOCOL)){
                        getMessageProtocolInfo(field,mirrorObject,thread);
                        collectCount++;
                    }
                    if (collectCount == 2){
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls getPayload in the target and stores its type via getObjectType. A result whose
     * toString starts with a quote is treated as a string and unquoted; any other reference has
     * its own toString invoked. A null or primitive result leaves payload info unchanged.
     */
    private void getMessagePayload(ObjectReference messageContext, ThreadReference thread) {
        Value value =  getMessagePayload(thread,messageContext);
        if (value == null){
            return;
        }
        if (value.type() instanceof ReferenceType){
            String payloadType = value.type().toString();
            _debugInfo.getMessageContextInfo().setPayloadType(getObjectType(payloadType));
            if (value.toString().startsWith("\"")){
                _debugInfo.getMessageContextInfo().setPayloadString(getStringValue(value));
            }else{
                try {
                    String payloadString = objectValueToString(thread,(ObjectReference)value);
                    _debugInfo.getMessageContextInfo().setPayloadString(payloadString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取消息ID
     * @param field
     * @param messageContext
     */
    private void getMessageId(Field field, ObjectReference messageContext){
        // A null field leaves the message id in DebugInfo as it was.
        Value value = messageContext.getValue(field);
        if (value != null){
            _debugInfo.getMessageContextInfo().setMessageId(getStringValue(value));
        }
    }

    /**
     * Calls getProtocolProperties, then keySet and toArray on the result, and for each key calls
     * get on the map, keeping names and values in two parallel lists. If toArray gives no array,
     * both lists are still passed, empty.
     */
    private void getMessageProtocolInfo(Field field, ObjectReference messageContext,ThreadReference thread) throws ClassNotLoadedException {
        Value value = messageContext.getValue(field);
        if (value instanceof ObjectReference){
            ObjectReference propertyContent = (ObjectReference)value;
            Value propertyValuesValue = invokeObjectMethod(propertyContent,thread,DEBUG_FLOW_METHOD_GET_PROPERTY_VALUES);
            if (propertyValuesValue instanceof ObjectReference){
                Value nameSet = invokeObjectMethod((ObjectReference)propertyValuesValue,thread, DEBUG_FLOW_METHOD_KEYSET);
                Value nameArray = invokeObjectMethod((ObjectReference)nameSet, thread, DEBUG_FLOW_METHOD_TOARRAY);
                ArrayList<String> nameList = new ArrayList<String>();
                ArrayList<String> valueList = new ArrayList<String>();
                if (nameArray instanceof ArrayReference){
                    ArrayReference propertyNameArray = (ArrayReference) nameArray;
                    List<Value> values = propertyNameArray.getValues();
                    for (Value propertyName:values){
                        nameList.add(getStringValue(propertyName));
                        // get is declared with an Object parameter, so a key of any runtime type
                        // matches through the Object rule in invokeObjectMethod.
                        Value propertyValue = invokeObjectMethod((ObjectReference)propertyValuesValue,thread,DEBUG_FLOW_METHOD_GET,propertyName);
                        valueList.add(getStringValue(propertyValue));
                    }
                }
                _debugInfo.getProtocolInfo().addProperties(nameList,valueList);
            }
        }
    }

    /**
     * Finds the first method with this name whose argument types equal the runtime types of the
     * parameters, or are Object, as in Map.get(Object). Returns null when none matches or the call
     * fails.
     */
    private Value invokeObjectMethod(ObjectReference objectReference, ThreadReference thread, String methodName, Value... parameters) throws ClassNotLoadedException {
        ReferenceType referencetype = (ReferenceType)objectReference.type();
        // allMethods includes inherited methods, so the first match by list order is taken, and
        // INVOKE_NONVIRTUAL runs exactly that method rather than a dispatched override.
        List<Method> methods = referencetype.allMethods();
        Method objectMethod = null;
        for (Method method : methods){
            if (method.name().equals(methodName)){
                List<Type> types = method.argumentTypes();
                if (types.size() != parameters.length){
                    continue;
                }
                boolean methodMatch = true;
                for (int index = 0 ; index < parameters.length; index++){
                    // Example: calling get with a String key on a method get(Object), String
                    // differs from Object, but the declared type name is java.lang.Object, so the
                    // method still matches.
                    if (!parameters[index].type().equals(types.get(index))
                            && !"java.lang.Object".equals(types.get(index).name())){
                        methodMatch = false;
                        break;
                    }
                }
                if (methodMatch){
                    objectMethod = method;
                    break;
                }
            }
        }
        if (objectMethod == null){
            return null;
        }
        Value methodResult = null;
        try {
            List<Value> paras = new ArrayList<Value>();
            for (int index = 0 ; index < parameters.length; index++){
                paras.add(parameters[index]);
            }
            // invokeMethod runs the call on the given target thread, which must be suspended by an
            // event; any failure is printed and null is returned.
            methodResult = objectReference.invokeMethod(thread , objectMethod, paras,ObjectReference.INVOKE_NONVIRTUAL);
        } catch (InvalidTypeException e) {
            e.printStackTrace();
        } catch (ClassNotLoadedException e) {
            e.printStackTrace();
        } catch (IncompatibleThreadStateException e) {
            e.printStackTrace();
        } catch (InvocationException e) {
            e.printStackTrace();
        }
        return methodResult;
    }

    /**
     * When the text starts with "class", the result runs from the first space, kept, up to the
     * first "("; otherwise from a fixed offset to the first "(". Text without "(" makes substring
     * throw.
     */
    private String getObjectType(String type){
        if (type.startsWith("class")){
            return type.substring(type.indexOf(" "),type.indexOf("("));
        }else{
            return type.substring(12,type.indexOf("("));
        }
    }

    private String objectValueToString(ThreadReference thread,ObjectReference value) throws Exception {
        // Returns null when no zero-argument toString matches or the call fails.
        Value stringValue = invokeObjectMethod(value,thread,DEBUG_FLOW_METHOD_TOSTRING);
        if (stringValue != null){
            return getStringValue(stringValue);
        }
        return null;
    }

    /**
     * Takes the first method named getPayload whatever its parameters and calls it with none;
     * failures are printed and null is returned.
     */
    private Value getMessagePayload(ThreadReference thread,ObjectReference value){
        ReferenceType referencetype = (ReferenceType) value.type();
        List<Method> methods = referencetype.allMethods();
        for (Method method : methods){
            if (DEBUG_FLOW_METHOD_GET_PAYLOAD.equals(method.name())){
                Value stringValue = null;
                try {
                    stringValue = value.invokeMethod(thread , method, new ArrayList<Value>(),ObjectReference.INVOKE_NONVIRTUAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stringValue;
            }
        }
        return null;
    }

    private void handleWatchEvent(ModificationWatchpointEvent event) {
        try {
            // valueToBe is the value being written; the text from its toString is not kept.
            objectValueToString(event.thread(), (ObjectReference)event.valueToBe());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any write to _processedState sets FINISH, after which isProcessorScore pauses at nothing
        // until resumeDebug or nextProcessor sets another state.
        setDebugState(DebugState.FINISH);
    }

    private void handleThreadDeathEvent(ThreadDeathEvent event){

    }

    private void handleStartVMEvent(VMStartEvent event) {
    }

    private void handleExceptionEvent(ExceptionEvent event){
    }

    /**
     * After a disconnect, keeps taking event sets and acting only on death and disconnect events
     * until vmDisconnectEvent clears _connected.
     */
    synchronized void handleDisconnectedException() {
        EventQueue queue = _vm.eventQueue();
        while(_connected) {
            try {
                EventSet eventSet = queue.remove();
                EventIterator iter = eventSet.eventIterator();
                while (iter.hasNext()) {
                    Event event = iter.nextEvent();
                    if (event instanceof VMDeathEvent) {
                        vmDeathEvent((VMDeathEvent)event);
                    } else if (event instanceof VMDisconnectEvent) {
                        vmDisconnectEvent((VMDisconnectEvent)event);
                    }
                }
                // Each drained set is resumed so the target is not left held by it.
                eventSet.resume(); // Resume the VM
            } catch (InterruptedException exc) {
                // ignore
            }
        }
    }


    public void vmDeathEvent(VMDeathEvent event) {
        _vmDied = true;
    }

    public void vmDisconnectEvent(VMDisconnectEvent event) {
        // Clearing this ends the loops in both run and handleDisconnectedException.
        _connected = false;
        if (!_vmDied) {

        }
    }

    private synchronized void suspendThread(ThreadReference thread){
        // JDI counts suspends, so this extra suspend keeps the thread stopped after run resumes
        // the event set.
        thread.suspend();
        _lastThreads.add(thread);
        _isSuspend = true;
        // Publishes the paused state so the controlling side can see that a thread waits.
        _debugInfo.suspend(_isSuspend);
    }

    /**
     * Does nothing when no thread has been stopped; otherwise it resumes every stopped thread and
     * clears the suspended state.
     */
    public synchronized void resumeThread(){
        if (_lastThreads.isEmpty()){
            return;
        }
        for (ThreadReference thread : _lastThreads){
            // One resume per recorded suspend, so a thread recorded twice is resumed twice,
            // matching its suspend count.
            thread.resume();
        }
        _lastThreads.clear();
        _isSuspend = false;
        _debugInfo.suspend(_isSuspend);
    }

}

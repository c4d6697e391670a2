/*
 * Reads a WSDL document with the javax.wsdl reader, pulls every imported WSDL into one Definition,
 * and returns it as a single XML string with its external schemas inlined. The public importWSDL
 * redirects standard output while reading, because the reader prints "Retrieving schema at ..."
 * messages, and getSchemaOM later parses that captured text to find the schema files to load. The
 * private importWSDL overload resolves an imported file's own imports first, then mergeWSDL moves
 * its types, messages, port types, bindings and services into the base definition and repoints
 * references by local name. Standard output is process-wide, so concurrent callers share the
 * redirection.
 */
package com.zalroren.webservice;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.stream.XMLInputFactory;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

/**
 * wsdl导入接口
 */
public class WsdlImporter {

	/**
	 * Runs the import against a fixed local file and prints any failure rather than rethrowing it.
	 */
	public static void main(String[] args) {
		try {
			importWSDL(new URL("file:///D:\\webTest.wsdl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导入Web Service描述
	 * @param wsdlUrl
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static String importWSDL(URL wsdlUrl) throws Exception {
		//获取标准输出流
		PrintStream sysout = System.out;
		
		//重定向标准输出流到指定字符串输出流
		//目的：为解决WSDLReader正在读时输出的附加信息，需要重定位标准输出流，为了确认是导致什么信息输出
		//这里当发现有导入其他WSDL时,打印的信息为"Retrieving schema at 'BankTest0.xsd', ..."
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		// From here until the finally block, anything any thread prints to System.out goes into
		// bos, which is what later becomes importInfo.
		System.setOut(ps);
		
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();

		//读取WSDL描述生成Definition类实例
		Definition baseDef;
		// The finally restores the original stream even when readWSDL throws, so a failed read
		// does not leave System.out pointing at the buffer.
		try {
			baseDef = reader.readWSDL(wsdlUrl.toString());
		} finally {
			//还原标准输出流
			System.setOut(sysout);
		}
		
		//获取标准输出流信息字符串
		String importInfo = new String(bos.toByteArray());
		bos.close();
		
		//获取原始导入声明列表
		Map<String,List<Import>> importMap = baseDef.getImports();
		
		// Only the base file's reads were captured; the nested reads below run after standard
		// output is restored, so their messages do not reach importInfo.
		Iterator<Map.Entry<String,List<Import>>> importIterator = importMap.entrySet().iterator();
		
		//遍历所有引用声明
		while(importIterator.hasNext()) {
			
			List<Import> importElement = importIterator.next().getValue();
			for(Import imports : importElement) {
				// Each import location is resolved against the URL of the file that declared it,
				// following the rules in getLocation.
				String location = getLocation(wsdlUrl.toString(),imports.getLocationURI());
				
				//递归合并当前指定WSDL描述实例和其导入的其他WSDL描述实例
				baseDef = importWSDL(baseDef, location);
			}
			// The entry is removed through the iterator once its imports have been merged, so the
			// same list is not processed again.
			importIterator.remove();
		}

		//获取WSDL字符串输出流
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		WSDLWriter writer = WSDLFactory.newInstance().newWSDLWriter();
		writer.writeWSDL(baseDef, outputStream);
		// The writer's bytes are decoded as UTF-8 here, and translateOMElement re-encodes them as
		// UTF-8 before parsing.
		String wsdlString = outputStream.toString("utf-8");
		
		// Schema merging works on text, so it must run after writeWSDL and after standard output
		// has been restored, or importInfo would be incomplete.
		String finalWsdlString = mergeSchema(wsdlString,importInfo);
		// The merged result goes to the restored standard output as well as being returned.
		System.out.println(finalWsdlString);
		
		return finalWsdlString;
	}

	/**
	 * 递归合并引用的外部WSDL到一个总WSDL
	 * @param baseDefintion 要在其中加入其他WSDL的基础对象
	 * @param url 需要导入的WSDL的位置
	 * @return
	 * @throws Exception
	 */
	private static Definition importWSDL(Definition baseDefintion,String url) throws Exception {
		// Each imported file gets a fresh reader, and its messages are printed normally rather
		// than captured.
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		Definition def = reader.readWSDL(url);
		
		Map<String,List<Import>> importMap = def.getImports();
		Iterator<Map.Entry<String,List<Import>>> importIterator = importMap.entrySet().iterator();
		// Imports are merged depth first: for A importing B importing C, C is merged into B, and
		// the completed B is then merged into A.
		while(importIterator.hasNext()) {
			List<Import> importElement = importIterator.next().getValue();
			for(Import imports : importElement) {
				String location = getLocation(url,imports.getLocationURI());
				
				//递归引用其他WSDL的遍历导入到一个总WSDL描述实例中
				def = importWSDL(def, location);
			}
			importIterator.remove();
		}
		return mergeWSDL(baseDefintion,def);
	}

	/**
	 * 向基础WSDL中加入其他WSDL描述
	 * 到这里所有引用均被处理完成，
	 * @param baseDef 被导入WSDL定义对象
	 * @param importDef 获得的额外WSDL定义对象
	 */
	@SuppressWarnings("unchecked")
	private static Definition mergeWSDL(Definition baseDef,Definition importDef) throws IOException, SOAPException, WSDLException {
		//得到额外WSDL的本地名称空间前缀
		String baseLocalNs = getLocalNamespacePrefix(baseDef);
		//设置额外WSDL的本地名称空间
		importDef.addNamespace(baseLocalNs, baseDef.getTargetNamespace());
		
		//获取额外WSDL类型
		Types types = importDef.getTypes();
		//获取额外WSDL的引用元素标志
		List list = types == null ? new ArrayList() : types.getExtensibilityElements();
		//修改基础WSDL的类型引用
		Types baseTypes = baseDef.getTypes();
		// A base file without a types section gets a new one, so the imported schemas always have
		// a place to go.
		if(baseTypes == null){
			baseTypes = baseDef.createTypes();
		}
		// Every schema element of the imported types is appended to the base types; no duplicates
		// are checked.
		Iterator<ExtensibilityElement> extensibilityElement = list.iterator();
		while(extensibilityElement.hasNext()) {
			baseTypes.addExtensibilityElement(extensibilityElement.next());
		}
		baseDef.setTypes(baseTypes);

		//处理messages
		Map<QName,Message> messages = importDef.getMessages();
		// Holds the imported messages after renaming, so the lookups below can repoint operation
		// inputs and outputs to these exact objects.
		ArrayList<Message> messageArrayList = new ArrayList<Message>();
		Iterator<Map.Entry<QName,Message>> messageIterator = messages.entrySet().iterator();
		while(messageIterator.hasNext()) {
			Map.Entry<QName,Message> entry = messageIterator.next();
			Message message = entry.getValue();
			// A message {urn:b}Req becomes {base target namespace}Req, so two files that both
			// define Req end up with the same QName.
			message.setQName(new QName(baseDef.getTargetNamespace(), message.getQName().getLocalPart()));
			baseDef.addMessage(message);
			messageArrayList.add(message);
		}
		
		//处理portType
		Map<QName,PortType> portTypeMap = importDef.getAllPortTypes();
		ArrayList<PortType> portTypeArrayList = new ArrayList<PortType>();
		Iterator<Map.Entry<QName,PortType>> portIterator = portTypeMap.entrySet().iterator();
		while(portIterator.hasNext()) {
			PortType portType = portIterator.next().getValue();
			List<Operation> operations = portType.getOperations();
			for(Operation operation : operations) {
				Input input = operation.getInput();
				if(input != null) {
					// Operations still hold messages under their old QName; fetchInputMessage
					// returns the renamed message with the same local part, or keeps the current
					// one when none matches.
					input.setMessage(fetchInputMessage(input,messageArrayList));
				}
				Output output = operation.getOutput();
				if(output != null) {
					output.setMessage(fetchOutputMessage(output,messageArrayList));
				}
			}
			
			// Port types are renamed only after their operations have been repointed, so those
			// lookups still see the old message references.
			portType.setQName(new QName(baseDef.getTargetNamespace(), portType.getQName().getLocalPart()));
			baseDef.addPortType(portType);
			portTypeArrayList.add(portType);
		}
		
		//处理binding
		Map<QName,Binding> importBindMap = importDef.getAllBindings();
		ArrayList<Binding> bindingArrayList = new ArrayList<Binding>();
		Iterator<Map.Entry<QName,Binding>> importbindIterator = importBindMap.entrySet().iterator();
		while(importbindIterator.hasNext()) {
			Binding binding = importbindIterator.next().getValue();
			// The binding is pointed at the renamed port type with the same local name before the
			// binding itself is renamed and added.
			binding.setPortType(fetchPortType(binding,portTypeArrayList));
			binding.setQName(new QName(baseDef.getTargetNamespace(), binding.getQName().getLocalPart()));
			baseDef.addBinding(binding);
			bindingArrayList.add(binding);
		}
		
		//处理service
		Map<String,Service> serviceMap = importDef.getAllServices();
		Iterator<Map.Entry<String,Service>> serviceIterator = serviceMap.entrySet().iterator();
		while(serviceIterator.hasNext()) {
			Service service = serviceIterator.next().getValue();
			Map<String,Port> portMap = service.getPorts();
			Iterator<Map.Entry<String,Port>> serviceportIterator = portMap.entrySet().iterator();
			while(serviceportIterator.hasNext()) {
				Port port = serviceportIterator.next().getValue();
				// Services keep their own names; only each port's binding is replaced by the
				// merged binding with the same local name.
				port.setBinding(fetchBinding(port,bindingArrayList));
			}
			baseDef.addService(service);
		}
		
		
		//修复base WSDL中未匹配应用的引用
		//处理portType
		Map<QName,PortType> baseportTypeMap = baseDef.getAllPortTypes();
		// Second pass over the base definition as a whole: its port types, bindings and ports may
		// refer to items that were only declared in the imported file, so they are matched again
		// against the lists built above.
		Iterator<Map.Entry<QName,PortType>> baseportIterator = baseportTypeMap.entrySet().iterator();
		while(baseportIterator.hasNext()) {
			PortType portType = baseportIterator.next().getValue();
			List<Operation> operations = portType.getOperations();
			for(Operation operation : operations) {
				Input input = operation.getInput();
				if(input != null) {
					input.setMessage(fetchInputMessage(input,messageArrayList));
				}
				Output output = operation.getOutput();
				if(output != null) {
					output.setMessage(fetchOutputMessage(output,messageArrayList));
				}
			}
			portType.setQName(new QName(baseDef.getTargetNamespace(), portType.getQName().getLocalPart()));
		}
		
		//处理binding
		Map<QName,Binding> bindmap = baseDef.getAllBindings();
		Iterator<Map.Entry<QName,Binding>> bindIterator = bindmap.entrySet().iterator();
		while(bindIterator.hasNext()) {
			Binding binding = bindIterator.next().getValue();
			// Only port types from this import are candidates; a binding whose port type is not
			// among them keeps its current one.
			binding.setPortType(fetchPortType(binding,portTypeArrayList));
		}
		
		//处理service
		Map<String,Service> baseserviceMap = baseDef.getAllServices();
		Iterator<Map.Entry<String,Service>> baseserviceIterator = baseserviceMap.entrySet().iterator();
		while(baseserviceIterator.hasNext()) {
			Service service = baseserviceIterator.next().getValue();
			Map<String,Port> portMap = service.getPorts();
			Iterator<Map.Entry<String,Port>> serviceportIterator = portMap.entrySet().iterator();
			while(serviceportIterator.hasNext()) {
				Port port = serviceportIterator.next().getValue();
				port.setBinding(fetchBinding(port,bindingArrayList));
			}
		}
		
		return baseDef;
	}
	
	/**
	 * 获取额外WSDL中被导入的WSDL地址，例如：
	 * fromFile=d:/test/test.wsdl
	 * importedFile=/demo/demo.wsdl
	 * @param fromFile
	 * @param importedFile
	 * @return
	 * @throws MalformedURLException
	 */
	private static String getLocation(String fromFile,String importedFile) throws MalformedURLException {
		String importURL = null;
		
		//如果基础WSDL文件位于网络
		if(fromFile.startsWith("http:")) {
			//如果被导入文件位于根路径中
			if(importedFile.startsWith("/")) {
				int index = fromFile.lastIndexOf("/");
				
				String path = fromFile.substring(0,index);
				importURL = path + importedFile;
			}
			else {
				if(importedFile.startsWith("http:")) {
					importURL = importedFile;
				}
				else {
					importURL = new URL(new URL(fromFile), importedFile).toString();
				}
			}
		}
		//基础文件位于本地
		else {
			//将基础文件目录分割符号统一
			String formFileName = replaceSepartor(fromFile);
			
			//如果被导入文件位于本地环境的根路径中
			if(importedFile.startsWith("/")) {
				int index = formFileName.lastIndexOf("/");
				
				String path = formFileName.substring(0,index);
				importURL = path + importedFile;
			}
			else {
				if(importedFile.startsWith("http:")) {
					importURL = importedFile;
				}
				else {
					int index = formFileName.lastIndexOf("/");
					
					String path = formFileName.substring(0,index);
					importURL = path + "/" + importedFile;
				}
			}
		}
		
		return importURL;
	}

	/**
	 * Returns the prefix of the first declaration, in the map's iteration order, whose URI equals
	 * the target namespace, or null if there is none; mergeWSDL binds that prefix in the imported
	 * definition to the base target namespace.
	 */
	private static String getLocalNamespacePrefix(Definition def) {
		String targetNamespace = def.getTargetNamespace();
		Map<String,String> map = def.getNamespaces();
		String localNs = null;
		Iterator<Map.Entry<String,String>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,String> entry = iterator.next();
			if(targetNamespace.equals(entry.getValue())) {
				localNs = entry.getKey();
				break;
			}
		}
		return localNs;
	}

	/**
	 * 判断bingding属于哪一个port?
	 * @param port
	 * @param bindingArrayList
	 * @return
	 */
	private static Binding fetchBinding(Port port,ArrayList<Binding> bindingArrayList) {
		// Matching uses the local part only, ignoring namespaces, because merged items have been
		// renamed into the base target namespace; with no match, the port keeps its binding.
		for(Binding binding : bindingArrayList) {
			if(binding.getQName().getLocalPart().equals(port.getBinding().getQName().getLocalPart())) {
				return binding;
			}
		}
		return port.getBinding();
	}

	/**
	 * 判断input属于哪一个message？
	 * @param input
	 * @param messageArrayList
	 * @return
	 */
	private static Message fetchInputMessage(Input input,ArrayList<Message> messageArrayList) {
		// Same local-part matching as fetchBinding, applied to an operation's input message.
		for(Message message : messageArrayList) {
			if(message.getQName().getLocalPart().equals(input.getMessage().getQName().getLocalPart())) {
				return message;
			}
		}
		return input.getMessage();
	}
	
	
	/**
	 *判断output属于哪一个message?
	 * @param output
	 * @param messageArrayList
	 * @return
	 */
	private static Message fetchOutputMessage(Output output,ArrayList<Message> messageArrayList) {
		// Same local-part matching as fetchBinding, applied to an operation's output message.
		for(Message message : messageArrayList) {
			if(message.getQName().getLocalPart().equals(output.getMessage().getQName().getLocalPart())) {
				return message;
			}
		}
		return output.getMessage();
	}
	
	
	/**
	 * 判断binding属于哪一个portType
	 * @param binding
	 * @param portTypeArrayList
	 * @return
	 */
	private static PortType fetchPortType(Binding binding,ArrayList<PortType> portTypeArrayList) {
		// Same local-part matching as fetchBinding, applied to a binding's port type.
		for(PortType type : portTypeArrayList) {
			if(type.getQName().getLocalPart().equals(binding.getPortType().getQName().getLocalPart())) {
				return type;
			}
		}
		return binding.getPortType();
	}
	
	
	
	
	
	/**
	 * 合并Schema
	 * @param wsdlString
	 * @param importInfo
	 * @return
	 */
	private static String mergeSchema(String wsdlString, String importInfo) throws Exception {
		// If no schema retrieval was captured, the WSDL text is returned unchanged. Otherwise the
		// loaded schemas are cleaned and the WSDL is reparsed. Include and import elements in its
		// inline schemas lose their schemaLocation, and the loaded schemas are appended under
		// types, so the result names no external schema files.
		OMElement typeElement = null;
		ArrayList<OMElement> schemas = getSchemaOM(importInfo);
		if(schemas.size() == 0) {
			return wsdlString;
		}
		
		clearSchemas(schemas);
		
		
		OMElement omElement = translateOMElement(wsdlString);
		// The first child whose local name is types is used, whatever its prefix.
		Iterator<OMElement> iterator = omElement.getChildrenWithLocalName("types");
		if(iterator.hasNext()) {
			typeElement = iterator.next();
		}
		
		Iterator<OMElement> schemaIterator = typeElement.getChildrenWithLocalName("schema");
		
		while(schemaIterator.hasNext()) {
			OMElement schemaElement = schemaIterator.next();
			
			Iterator<OMElement> includeIterator = schemaElement.getChildrenWithLocalName("include");
			while(includeIterator.hasNext()) {
				OMElement includeElement = includeIterator.next();
				Iterator<OMAttribute> attributeIterator = includeElement.getAllAttributes();
				while(attributeIterator.hasNext()) {
					OMAttribute attribute = attributeIterator.next();
					if(attribute.getLocalName().equals("schemaLocation")) {
						// Removal goes through the attribute iterator so that the walk over the
						// remaining attributes continues.
						attributeIterator.remove();
					}
				}
			}
			
			Iterator<OMElement> importIterator = schemaElement.getChildrenWithLocalName("import");
			while(importIterator.hasNext()) {
				OMElement importElement = importIterator.next();
				Iterator<OMAttribute> attributeIterator = importElement.getAllAttributes();
				while(attributeIterator.hasNext()) {
					OMAttribute attribute = attributeIterator.next();
					if(attribute.getLocalName().equals("schemaLocation")) {
						attributeIterator.remove();
					}
				}
			}
		}
		
		for(OMElement schemaElement : schemas) {
			typeElement.addChild(schemaElement);
		}
		
		return omElement.toString();
	}

	/**
	 * 从WSDLReader的输出信息中解析被引用的Schema并加载
	 */
	private static ArrayList<OMElement> getSchemaOM(String importInfo) throws Exception {
		// For each captured message such as Retrieving schema at 'a.xsd', ... 'file:/D:/w/x.wsdl',
		// the text in the first pair of single quotes is taken as the imported file and the text
		// in the second pair as the file it is resolved against.
		int index = importInfo.indexOf("Retrieving schema at ");

		ArrayList<OMElement> omElements = new ArrayList<OMElement>();

		while(index != -1) {
			int startDotIndex = importInfo.indexOf("'",index);
			int stopDotIndex = importInfo.indexOf("'",startDotIndex+1);
			String importedFile = importInfo.substring(startDotIndex+1,stopDotIndex);
			
			startDotIndex = importInfo.indexOf("'",stopDotIndex+1);
			stopDotIndex = importInfo.indexOf("'",startDotIndex+1);
			String fromFile = importInfo.substring(startDotIndex+1,stopDotIndex);
			
			OMElement omElement = translateOMElement(collectImportSchema(fromFile,importedFile));
			omElements.add(omElement);
			
			// Searching from index+1 finds the next message. Each message loads one schema, so a
			// file reported twice is loaded and appended twice.
			index = importInfo.indexOf("Retrieving schema at ", index+1);
		}
		
		return omElements;
	}

	/**
	 * Reads the resolved file as UTF-8 line by line and rejoins the lines with \n, so the original
	 * line endings are not kept.
	 */
	private static String collectImportSchema(String fromFile,String importedFile) throws IOException{
		URL url = getImportFilePath(fromFile,importedFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));

		StringBuffer xml = new StringBuffer();

		String line;
		while((line = reader.readLine()) != null) {
			xml.append(line);
			xml.append("\n");
		}
		reader.close();
		
		return xml.toString();
	}
	
	/**
	 * Applies the same resolution rules as getLocation but builds a URL, so in the local branch
	 * fromFile must already carry a protocol such as file:, or new URL throws
	 * MalformedURLException.
	 */
	private static URL getImportFilePath(String fromFile,String importedFile) throws MalformedURLException {
		URL importURL = null;

		//如果基础WSDL文件位于网络
		if(fromFile.startsWith("http:")) {
			//如果被导入文件位于根路径中
			if(importedFile.startsWith("/")) {
				int index = fromFile.lastIndexOf("/");
				
				String path = fromFile.substring(0,index);
				importURL = new URL(path + importedFile);
			}
			else {
				if(importedFile.startsWith("http:")) {
					importURL = new URL(importedFile);
				}
				else {
					importURL = new URL(new URL(fromFile), importedFile);
				}
			}
		}
		//基础文件位于本地
		else {
			//将基础文件目录分割符号统一
			String formFileName = replaceSepartor(fromFile);
			
			//如果被导入文件位于本地环境的根路径中
			if(importedFile.startsWith("/")) {
				int index = formFileName.lastIndexOf("/");
				
				String path = formFileName.substring(0,index);
				importURL = new URL(path + importedFile);
			}
			else {
				if(importedFile.startsWith("http:")) {
					importURL = new URL(importedFile);
				}
				else {
					int index = formFileName.lastIndexOf("/");
					
					String path = formFileName.substring(0,index);
					importURL = new URL(path + "/" + importedFile);
				}
			}
		}
		
		return importURL;
	}
	
	
	/**
	 * 将字符串中的反斜杠替换为正斜杠
	 * @param string
	 * @return
	 */
	private static String replaceSepartor(String string) {
		// The regex \\\\ matches one backslash, so D:\w\x.xsd becomes D:/w/x.xsd.
		return string.replaceAll("\\\\", "/");
	}
	
	/**
	 * 清除Schema中的include，并去掉import的schemaLocation属性
	 * @param schemas
	 */
	private static void clearSchemas(ArrayList<OMElement> schemas) {
		// Include elements are removed outright, while import elements keep their namespace and
		// lose only schemaLocation, so references between the inlined schemas go by namespace.
		for(OMElement schema : schemas) {
			Iterator<OMElement> iterator = schema.getChildrenWithLocalName("include");
			while(iterator.hasNext()) {
				iterator.next();
				iterator.remove();
			}
			
			Iterator<OMElement> importIterator = schema.getChildrenWithLocalName("import");
			while(importIterator.hasNext()) {
				OMElement importElement = importIterator.next();
				Iterator<OMAttribute> attributeIterator = importElement.getAllAttributes();
				while(attributeIterator.hasNext()) {
					OMAttribute attribute = attributeIterator.next();
					if(attribute.getLocalName().equals("schemaLocation")) {
						attributeIterator.remove();
					}
				}
			}
		}
	}
	
	
	
	/**
	 * An OMElement is returned as is and null gives null. Anything else is turned into a string,
	 * encoded as UTF-8 and parsed, and any parse failure is wrapped in an
	 * IllegalArgumentException.
	 */
	private static OMElement translateOMElement(Object xml) {
		if(null == xml) {
			return null;
		}
		
		if(xml instanceof OMElement) {
			return (OMElement)xml;
		}
		
		OMElement omElement = null;
		try {
			//禁止解析DTD和外部实体
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			omElement = new StAXOMBuilder(factory.createXMLStreamReader(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")))).getDocumentElement();
		} catch(Exception e) {
			throw new IllegalArgumentException("not XML", e);
		}
		return omElement;
	}
}

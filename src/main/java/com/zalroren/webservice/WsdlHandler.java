/*
 * Copies a WSDL document to a local file, pulling into its types section the schemas that a WSDL4J
 * reader retrieves while parsing it, and separately checks whether a WSDL parses at all.
 * importWSDL reads the WSDL text, then getSchemaOM parses the WSDL again with System.out captured,
 * scans that output for "Retrieving schema at " messages and uses getImportFilePath and
 * collectImportSchema to load and parse each schema named there. clearSchemas strips include and
 * import references from the collected schemas. The WSDL's own inline schemas lose theirs as well,
 * the collected schemas are appended to types, and the tree is written out as UTF-8. verifyWSDL
 * reports parse failures through a WsdlValidInfo.
 */
package com.zalroren.webservice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class WsdlHandler {

    /**
     * Demo run: imports a WSDL into a local file, validates the written copy and prints the
     * WsdlValidInfo.
     */
    public static void main(String[] args) {
        try {
            
            URL url = new URL("file:///D:\\Res\\WeatherWS.wsdl");
            String fileName = "e:/WeatherWS.wsdl";
            importWSDL(url, fileName);
            
            WsdlValidInfo wsdlInfo = verifyWSDL(fileName);
            System.out.print(wsdlInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验WSDL
     * @param wsdl
     * @return
     */
    public static WsdlValidInfo verifyWSDL(String wsdl) {
        // The parse outcome alone decides the result; a WSDLException fills in the error flag,
        // fault code and message, while runtime exceptions from the reader propagate to the
        // caller.
        WsdlValidInfo wsdlInfo = new WsdlValidInfo();
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // The parsed Definition is discarded, since only success or failure matters here.
            reader.readWSDL(wsdl);
        } catch (WSDLException e) {
            wsdlInfo.withError(true);
            wsdlInfo.setErrorCode(e.getFaultCode());
            wsdlInfo.setErrorInfo(e.getLocalizedMessage());

            return wsdlInfo;
        }

        // On success only the flag is set; error code and info keep whatever WsdlValidInfo starts
        // with.
        wsdlInfo.withError(false);
        return wsdlInfo;
    }

    /**
     * import WSDL到本地
     * @param wsdlUrl
     * @param newWsdlFileName
     * @throws Exception
     */
    public static void importWSDL(URL wsdlUrl, String newWsdlFileName) throws Exception {
        /*
         * 1.查看schema，没有则直接生成文件
         * 2.删除节点中的include和import节点的映射
         * 3.把定义的schema导入到生成的文件中
         * 4.导出文件.
         */
        OMElement types = null;
        
        // The whole WSDL is buffered line by line, so every line ending becomes "\n" in both the
        // plain copy and the parsed tree.
        InputStream inputStream = wsdlUrl.openStream();
        BufferedReader input = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        StringBuffer sbf = new StringBuffer();
        String cline;
        while ((cline = input.readLine()) != null) {
            sbf.append(cline);
            sbf.append("\n");
        }
        input.close();
        // The WSDL is fetched a second time here, through the WSDL reader, to learn which schemas
        // it pulls in.
        ArrayList<OMElement> schemaOm = getSchemaOM(wsdlUrl);
        // No retrieved schema means there is nothing to inline, so the text is copied unchanged.
        if (schemaOm.size() == 0) {
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newWsdlFileName), "utf-8"));
            output.write(sbf.toString());
            output.flush();
            output.close();
            return;
        }
        
        // References inside the collected schemas go before they are appended, so the output does
        // not point back to the external files.
        clearSchemas(schemaOm);
        OMElement om = translateOMElement(sbf.toString());
        // Only the first types child of the root is used; the appended schemas all go into it.
        Iterator<OMElement> types_itr = om.getChildrenWithLocalName("types");
        if (types_itr.hasNext()) {
            types = types_itr.next();

        }
        // Each inline schema loses its includes entirely and keeps its imports minus
        // schemaLocation.
        Iterator<OMElement> schema_itr = types.getChildrenWithLocalName("schema");
        while (schema_itr.hasNext()) {
            OMElement schema = schema_itr.next();
            Iterator<OMElement> include_itr = schema.getChildrenWithLocalName("include");
            while (include_itr.hasNext()) {
                OMElement element = include_itr.next();

                Iterator<OMAttribute> attrs = element.getAllAttributes();
                while (attrs.hasNext()) {
                    OMAttribute attr = attrs.next();
                    // An include goes whole, as the schema it names is copied into types below;
                    // an import keeps its namespace once schemaLocation is dropped.
                    if (attr.getLocalName().equals("schemaLocation")) {
                        attrs.remove();
                    }

                }
                include_itr.remove();
            }
            Iterator<OMElement> import_itr = schema.getChildrenWithLocalName("import");
            while (import_itr.hasNext()) {
                OMElement element = import_itr.next();
                Iterator<OMAttribute> attrs = element.getAllAttributes();
                while (attrs.hasNext()) {
                    OMAttribute attr = attrs.next();
                    if (attr.getLocalName().equals("schemaLocation")) {
                        attrs.remove();
                    }

                }
            }
        }

        // Schemas are appended after the existing inline ones, in the order the reader reported
        // them; a schema reported twice is appended twice.
        for (OMElement element : schemaOm) {
            types.addChild(element);
        }

        // om.toString() serializes the edited tree, not the original text.
        BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newWsdlFileName), "utf-8"));
        output.write(om.toString());
        output.flush();
        output.close();
    }

    /**
     * 获取Schema信息
     * 
     * @param wsdlUrl
     * @return
     * @throws Exception
     */
    private static ArrayList<OMElement> getSchemaOM(URL wsdlUrl) throws Exception {
        // The current System.out is kept so it can be put back after the capture.
        PrintStream printStream = System.out;

        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytearray);
        // System.out is redirected process-wide while the WSDL is read, so output from other
        // threads in that window is captured too; the original stream is restored also when
        // readWSDL throws.
        System.setOut(ps);
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.readWSDL(wsdlUrl.toString());
        } finally {
            System.setOut(printStream);
        }

        // The captured bytes are decoded with the platform default charset, matching how
        // PrintStream encoded them.
        String buff = new String(bytearray.toByteArray());
        bytearray.close();

        // Each occurrence of the marker yields one schema; searching again from begin + 1 moves
        // past the marker just handled.
        int begin = buff.indexOf("Retrieving schema at ");
        ArrayList<OMElement> eles = new ArrayList<OMElement>();
        for (; begin != -1; begin = buff.indexOf("Retrieving schema at ", begin + 1)) {
            // Each message holds two single-quoted strings: the first is taken as the schema
            // location, the second as the document it is relative to. For "'a.xsd' ...
            // 'file:/x/dir/svc.wsdl'", filePath is "a.xsd" and fromPath is "file:/x/dir/svc.wsdl".
            int endindex = buff.indexOf("\'", begin);
            int endindex2 = buff.indexOf("\'", endindex + 1);
            String filePath = buff.substring(endindex + 1, endindex2);
            endindex = buff.indexOf("\'", endindex2 + 1);
            endindex2 = buff.indexOf("\'", endindex + 1);
            String fromPath = buff.substring(endindex + 1, endindex2);
            // A schema that does not parse makes translateOMElement throw, which aborts the whole
            // import.
            String allTxt = collectImportSchema(fromPath, filePath);
            OMElement ele = translateOMElement(allTxt);
            eles.add(ele);

        }
        return eles;

    }

    /**
     * 收集需要导入的schema信息
     * 
     * @param fromPath
     * @param fileToRead
     * @throws IOException
     */
    private static String collectImportSchema(String fromPath, String fileToRead) throws IOException {
        // The location is resolved against the referring document before it is opened.
        URL refURL = getImportFilePath(fromPath, fileToRead);

        // The schema is decoded as UTF-8, like the WSDL itself.
        BufferedReader reader = new BufferedReader(new InputStreamReader(refURL.openStream(), "utf-8"));

        StringBuffer mBuffer = new StringBuffer();

        String data;
        while ((data = reader.readLine()) != null) {
            mBuffer.append(data);
            mBuffer.append("\n");
        }
        reader.close();

        return mBuffer.toString();

    }

    /**
     * 获取要导入的schema路径
     * 
     * @param fromPath
     * @param fileToRead
     * @return
     * @throws MalformedURLException
     */
    private static URL getImportFilePath(String fromPath, String fileToRead) throws MalformedURLException {
        URL refURL;
        // Only a literal "http:" prefix picks this branch; any other base, "https:" included, is
        // treated as a file path below.
        if (fromPath.startsWith("http:")) {
            if (fileToRead.startsWith("/")) {
                // A leading slash is appended to the base's folder rather than its host root:
                // ".../dir/svc.wsdl" with "/a.xsd" becomes ".../dir/a.xsd".
                int end = fromPath.lastIndexOf("/");
                String subPath = fromPath.substring(0, end);
                refURL = new URL(subPath + fileToRead);
            } else if (fileToRead.startsWith("http:")) {
                refURL = new URL(fileToRead);
            } else {
                // A relative location is resolved against the folder of the http base.
                refURL = new URL(new URL(fromPath), fileToRead);
            }
        } else {
            // Backslashes become slashes so that lastIndexOf("/") finds the folder of a
            // Windows-style base.
            String formPathName = replaceSepartor(fromPath);
            if (fileToRead.startsWith("/")) {
                int end = formPathName.lastIndexOf("/");
                String subPath = formPathName.substring(0, end);
                refURL = new URL(subPath + fileToRead);
            } else if (fileToRead.startsWith("http:")) {
                refURL = new URL(fileToRead);
            } else {
                // A relative name is joined to the base's folder: "file:/x/dir/svc.wsdl" with
                // "a.xsd" becomes "file:/x/dir/a.xsd".
                int end = formPathName.lastIndexOf("/");
                String subPath = formPathName.substring(0, end);

                refURL = new URL(subPath + "/" + fileToRead);
            }
        }
        return refURL;
    }

    private static String replaceSepartor(String string) {
        // The regex "\\\\" matches one literal backslash, and every one is replaced.
        return string.replaceAll("\\\\", "/");
    }

    /**
     * 去除schema中的include和import
     * 
     * @param schemas
     */
    private static void clearSchemas(ArrayList<OMElement> schemas) {
        // Includes are removed outright, while imports keep their namespace and lose only
        // schemaLocation.
        for (OMElement schema : schemas) {
            Iterator<OMElement> include_itr = schema.getChildrenWithLocalName("include");
            while (include_itr.hasNext()) {
                include_itr.next();
                include_itr.remove();
            }
            Iterator<OMElement> import_itr = schema.getChildrenWithLocalName("import");
            while (import_itr.hasNext()) {
                OMElement element = import_itr.next();
                Iterator<OMAttribute> attrs = element.getAllAttributes();
                while (attrs.hasNext()) {
                    OMAttribute attr = attrs.next();
                    if (attr.getLocalName().equals("schemaLocation")) {
                        attrs.remove();
                    }
                }
            }
        }

    }

    /**
     * Returns null for null input; text that will not parse throws, with the parse error as
     * cause.
     */
    private static OMElement translateOMElement(Object value) {
        if (null == value) {
            return null;
        }

        // An element passed in is returned as is, without reparsing.
        if (value instanceof OMElement) {
            return (OMElement) value;
        }

        OMElement rtnOM = null;
        try {
            // Any other value is converted with toString(), encoded as UTF-8 and parsed; the
            // document's root element is returned.
            StAXOMBuilder builder = new StAXOMBuilder(new ByteArrayInputStream(value.toString().getBytes("UTF-8")));
            rtnOM = builder.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML", e);
        }
        return rtnOM;
    }
}

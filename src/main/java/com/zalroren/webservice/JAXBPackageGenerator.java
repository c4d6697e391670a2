/*
 * Turns a WSDL file into a jar of JAXB classes by running the wsimport and jar command-line tools
 * as child processes. generateJAXBPackage first prepares a temporary working directory and binding
 * file through initJAXBTempResource, runs wsimport into that directory, packs its output into a
 * jar under the resources path, and finally removes the temporary directory with
 * clearJAXBTempResource. All paths are relative, so they resolve against the process's working
 * directory.
 */
package com.zalroren.webservice;

import com.zalroren.common.system.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 根据WSDL生成相应的JAXB包.
 * 
 */
public class JAXBPackageGenerator {
    /**
     * The whole tree is deleted after a completed run, so nothing in it carries over between
     * calls.
     */
    private static final String JAXB_TEMP_DIRECTORY = ".deploy/temp/";
    private static final String JAXB_TEMP_SOURCE_DIRECTORY = JAXB_TEMP_DIRECTORY + "source/";
    private static final String JAXB_RESOURCES_PATH = "resources/wsdls/jaxbs/";
    private static final String JAXB_CONFIGURATION_FILE = "jaxb/serializable.jxb";

    /**
     * 指定wsdl文件路径, 以绝对路径为佳.
     * 
     * @param wsdlFile
     */
    public void generateJAXBPackage(String wsdlFile) {
        File file = new File(wsdlFile);
        // A missing file returns silently, producing no jar and no output.
        if (!file.exists()) {
            return;
        }
        String fullFilePath = file.getAbsolutePath();
        // The jar is named after the WSDL file minus its last extension, so "a.b.wsdl" becomes
        // "a.b.jar"; a name with no dot is taken whole.
        int extension = file.getName().lastIndexOf(".");
        String packageName = extension == -1 ? file.getName() : file.getName().substring(0, extension);
        // 初始化JAXB执行依赖文件以及临时文件路径.
        try {
            initJAXBTempResource();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        // The -s and -d options both point at the source directory, so whatever wsimport writes
        // there, sources or compiled classes, is what gets packed into the jar.
        try {
            // 生成JAXB源码
            Process importProcess = runtime.exec(new String[] {"wsimport", "-b", JAXB_TEMP_DIRECTORY + "serializable.jxb", "-s", JAXB_TEMP_DIRECTORY + "source", "-d", JAXB_TEMP_DIRECTORY + "source",
                    fullFilePath});
            // Both output streams are drained on their own threads; a child whose pipe buffer
            // fills would otherwise block, and waitFor would never return.
            StreamGobbler importOutput = new StreamGobbler(importProcess.getInputStream(), "INFO");
            StreamGobbler importError = new StreamGobbler(importProcess.getErrorStream(), "ERROR");
            importOutput.start();
            importError.start();
            // a failed wsimport gives no jar
            if (importProcess.waitFor() != 0) {
                clearJAXBTempResource();
                return;
            }
            // 生成jar
            Process proc = runtime.exec(new String[] {"jar", "cvf", JAXB_RESOURCES_PATH + packageName + ".jar", "-C", JAXB_TEMP_DIRECTORY + "source", "."});
            StreamGobbler creatorOutput = new StreamGobbler(proc.getInputStream(), "INFO");
            StreamGobbler creatorError = new StreamGobbler(proc.getErrorStream(), "ERROR");
            creatorOutput.start();
            creatorError.start();
            // The exit code of jar is not checked; the temp directory is cleared either way.
            proc.waitFor();
            // 清除不必要资源.
            clearJAXBTempResource();
        } catch (IOException e) {
            // On an I/O or interrupt error the temp directory is left in place.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void initJAXBTempResource() throws IOException {
        File directory = new File(JAXB_TEMP_DIRECTORY);
        // The source subdirectory is only created together with a fresh temp directory.
        if (!directory.exists()) {
            directory.mkdirs();
            File sourceDir = new File(JAXB_TEMP_SOURCE_DIRECTORY);
            sourceDir.mkdirs();
        }
        File jaxbJars = new File(JAXB_RESOURCES_PATH);
        if (!jaxbJars.exists()) {
            jaxbJars.mkdirs();
        }
        // 拷贝jxb配置文件.
        InputStream is = this.getClass().getResourceAsStream(JAXB_CONFIGURATION_FILE);
        File configFile = new File(JAXB_TEMP_DIRECTORY + "serializable.jxb");
        // The binding file is copied from the classpath resource, whose relative name resolves
        // against this class's package, only when absent; an existing copy is kept as is.
        if (!configFile.exists()) {
            configFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(configFile);
            byte[] bytes = new byte[1024];
            int len = is.read(bytes);
            while (len != -1) {
                fos.write(bytes, 0, len);
                len = is.read(bytes);
            }
            fos.flush();
            fos.close();
        }
        is.close();
    }

    private void clearJAXBTempResource() {
        File directory = new File(JAXB_TEMP_DIRECTORY);
        if (directory.exists()) {
            FileUtils.deleteFile(directory);
        }
    }

    public static void main(String[] args) {
        JAXBPackageGenerator generator = new JAXBPackageGenerator();
        generator.generateJAXBPackage("D:\\projects\\FlowEngine\\resources\\wsdls\\qqOnlineWebService.wsdl");
    }

    class StreamGobbler extends Thread {

        InputStream is;
        String type;

        StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                // Child output is decoded as GBK and echoed line by line, prefixed with the
                // stream's label.
                InputStreamReader isr = new InputStreamReader(is, "GBK");
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null)
                    System.out.println(type + ">" + line);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}

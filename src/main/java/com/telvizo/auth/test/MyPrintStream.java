package com.telvizo.auth.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/*
 * @(#) MyPrintStream.java
 * Class used for outputting to stdout and writing user inputs to op-file
 * Writer: PrintWriter, this object is used for writing to file.
 */
class MyPrintStream extends PrintStream {
    private PrintWriter writer;

    /**
     * auth_test.txt is created in the working directory. An existing copy is deleted and
     * recreated, so each run starts with an empty file even though it is then opened for append.
     */
    public MyPrintStream(OutputStream outs) {
        super(outs);
        try {        	
            File file = new File("auth_test.txt");
            if(file.exists())
            {
            	if(!file.delete()){
            		print("\nCould not delete file.");
            	}
            	if(!file.createNewFile()){
            		print("\nCould not create file.");
            	}
		}
            // new FileOutputStream(file, append) -> append is true
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true),StandardCharsets.UTF_8));
           
        } catch(FileNotFoundException e) {
            print("\nFile not found error.");
        } catch(IOException e){
        	print("\nIO error.");
        }
    }

    /** print method overriden so that output goes to stdout and writes to file */
    public void print(String str) {
        // Text goes to the wrapped stream and to the file. It is flushed on every call because the
        // program can end through System.exit without closing the writer.
        // Without a file (it could not be opened) the text goes to the wrapped stream alone.
        super.print(str);
        if (writer != null) {
            writer.print(str);
            writer.flush();
        }
    }

    /** printRead method writes user domain and name to op-file */
    public void printRead(String str) {
        // File only: the echoed input is already visible on the console.
        if (writer != null) {
            writer.println(str);
            writer.flush();
        }
    }

    /** close method closes the wrapped stream and the file */
    public void close() {
        super.close();
        if (writer != null)
            writer.close();
    }

    /** finalize method closes the file */
    protected void finalize() {
        writer.close();
    }
}

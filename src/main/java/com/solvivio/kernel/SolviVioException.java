/*
 * Pairs a message with a process exit code; exitException prints the message to stderr and exits
 * the JVM with it.
 */
package com.solvivio.kernel;

public class SolviVioException extends Exception {
	static final long serialVersionUID = -1593769727L;
	int returnCode=0;
	public SolviVioException(String s,int returnCode) {
		super(s);
		this.returnCode=returnCode;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void exitException() {
		System.err.println("solvivio: "+this.getMessage());
		System.exit(returnCode);
	}
}

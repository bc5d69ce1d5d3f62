/*
 * Entry point whose main is empty, so running it does nothing.
 */
package roses.querygen.ping.genererRequete;

public class main {
	public static void main(String[] args) throws Exception {
	}
}

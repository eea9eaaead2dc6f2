/*
 * Prints a fixed version string to standard output when run.
 */
package air.air.HellTheDungeon;

public class GetVersionCode {
    public static void main(String[] args) {
        String version = "1.0.10";
        System.out.println(version);
    }
}

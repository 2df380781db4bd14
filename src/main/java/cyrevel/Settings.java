package cyrevel;

import java.io.File;

/**
 * Client settings.
 */
public class Settings {

	/** The ACL file both configure commands read; only its first line is used. */
	public static File aclFile = new File("resources", "acl.txt");
}

/*
 * Command-line check of a licence file: it reads the encrypted text from disk, decrypts and parses
 * it with a Decoder built from the key argument, then prints the user count, every entitlement,
 * and whether the named product is entitled on the chosen day, together with its count.
 */
import com.cylalor.swivellicencekeyserver.domain.Entitlement;
import com.cylalor.swivellicencekeyserver.domain.EntitlementContainer;
import com.cylalor.swivellicencekeyserver.export.Decoder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decodes a licence file and checks one product on a date.
 * Usage: DecodeLicence KEY LICENCE_FILE PRODUCT [yyyy-MM-dd]
 */
public class DecodeLicence {
	public static void main(String[] args) throws Exception {
		// Exit status 2 marks a usage error, so a script can tell it apart from a failure while
		// decoding.
		if (args.length < 3) {
			System.err.println("usage: DecodeLicence KEY LICENCE_FILE PRODUCT [yyyy-MM-dd]");
			System.exit(2);
		}
		SimpleDateFormat day 								= new SimpleDateFormat("yyyy-MM-dd");
		// A date given on the command line is parsed as it stands; without one, today is formatted
		// and parsed back, which gives local midnight of today rather than the current instant.
		Date date 											= day.parse(args.length > 3 ? args[3] : day.format(new Date()));
		// Trimming drops a trailing newline or spaces in the file before the text is passed to the
		// decoder.
		String licence 										= new String(Files.readAllBytes(Paths.get(args[1])), Decoder.UTF8).trim();

		EntitlementContainer container 						= new Decoder(args[0]).decodeObject(licence);

		System.out.println("users: " + container.getUsers());
		for (Entitlement entitlement : container.getEntitlementList()) {
			System.out.println(entitlement);
		}
		System.out.println(args[2] + " entitled on " + day.format(date) + ": "
				+ container.isEntitledToUseProductOnThisDate(args[2], date)
				+ ", count: " + container.getCountForProductOnThisDate(args[2], date));
	}
}

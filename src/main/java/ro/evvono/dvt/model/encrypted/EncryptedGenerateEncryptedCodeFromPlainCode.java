package ro.evvono.dvt.model.encrypted;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Code generator for encrypted files
 */

public class EncryptedGenerateEncryptedCodeFromPlainCode
{
   /**
    * Marker lines that surround the key, data and digest blocks, in that order. They are emitted
    * verbatim, so changing one changes the format of every output file. The closing marker has no
    * trailing newline, so each file ends right after end_protected.
    */
   private static final String END_PRAGMA_HEADER = "//pragma protect end_digest_block\n" + "//pragma protect end_protected";
   private static final String BEGIN_PRAGMA_HEADER = "//pragma protect digest_block\n";
   private static final String END_DATA_HEADER = "//pragma protect end_data_block\n";
   private static final String BEGIN_DATA_HEADER = "// pragma protect data_block\n";
   private static final String END_KEY_HEADER = "// pragma protect end_key_block\n";
   private static final String BEGIN_KEY_HEADER =
      "//pragma protect begin_protected\n" + "//pragma protect control runtime_visibility=\"all_names\"\n" + "//pragma protect key_block\n";
   /**
    * Set by main when the .encr file name starts with "exclude", and read by toBeEncrypted during
    * the walk, so it must be assigned before the stream runs. When true, listed paths are skipped
    * instead of being the only ones encrypted.
    */
   static private boolean excludeFilesFromList=false;

   /**
    * Mirrors the tree under source into target, keeping relative paths: source/a/b.sv lands at
    * target/a/b.sv. Each directory is created before its files are visited. Existing files are
    * overwritten, so a rerun into the same target refreshes it.
    */
   static public void copyRecursive(Path source, Path target) throws IOException
   {
      Files.walkFileTree(source, new SimpleFileVisitor<Path>()
      {
         @Override public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
         throws IOException
         {
            var destDir = target.resolve(source.relativize(dir));
            Files.createDirectories(destDir);
            return FileVisitResult.CONTINUE;
         }

         @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
         throws IOException
         {
            var destFile = target.resolve(source.relativize(file));
            Files.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING);
            return FileVisitResult.CONTINUE;
         }
      });
   }

   public static void main(String[] args)
   {
      // Without a path there is nothing to process, and exit code 1 reports the failure to the
      // caller.
      if(args.length==0)
      {
         DVTLogger.INSTANCE.logError("Error: Please provide the project path as an argument.");
         System.exit(1);
      }
      try
      {
         // Base64-encoded RSA public key (X.509)
         var publicKeyPEM = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhdhU89hCQlPImp1tomQmbgnjfbD1VObTrJYfiEYrqcyFFj4agCfcA0ASlQzxRnzbOFI6faZL1FZbccNGXPGs7ergc9je4OoQkoez1IoS5FdFuSwDk+5d6d8o+UUp5iktuwaxe4GEsdK8phnQ9mKIGv9e4mp6/I2pQKrOW3zBBDfWz0hQTgJJ46QhIx1PmdxzXIKACMtcyMEThjS/tlaRF+MvITFUrsCkZN+qLqo1v6Ss0VTHNNLp/3tK7E3K7eWxHnHdPRftuktmLHpydYaIIA5U+gTHvRplcNaJZ0ydQUS/1eDkAyuX25/p+U0l/1wN3ErpVOj8dLmTaoYeCYwjQIDAQAB";
         // The decoded bytes are X.509 SubjectPublicKeyInfo. The RSA key itself is built from spec
         // inside the per-file loop.
         var publicKeyBytes = Base64.getDecoder().decode(publicKeyPEM);
         var spec = new java.security.spec.X509EncodedKeySpec(publicKeyBytes);
         var kf = KeyFactory.getInstance("RSA");
         // One random 256-bit AES key serves the whole run and is RSA-wrapped again for each
         // output file.
         var keyGen = KeyGenerator.getInstance("AES");
         keyGen.init(256); // Use 256-bit key
         var aesKey = keyGen.generateKey();

         // Generate a random 16-byte Initialization Vector (IV)
         var iv = new byte[16];
         var random = new SecureRandom();
         random.nextBytes(iv);

         var argPath = args[0];
         var filename = Paths.get(argPath).getFileName().toString();
         var allowedAbsolutePaths = getAllowedAbsolutePaths(argPath);
         // An argument naming a .encr file makes that file's directory the project: proj/list.encr
         // gives the absolute path of proj. A directory argument is used as given.
         var projectPath = filename.endsWith(".encr")? Paths.get(argPath).toAbsolutePath().getParent().toString(): argPath;
         // Only a .encr name beginning with "exclude" (case-sensitive) switches to deny mode, e.g.
         // exclude.encr or exclude_rtl.encr.
         if(filename.endsWith(".encr")&&filename.startsWith("exclude"))
            excludeFilesFromList=true;
         Path inputPath = Paths.get(projectPath);
         // The output is a sibling directory, e.g. /w/proj becomes /w/proj_encrypted.
         var outputDir = inputPath + "_encrypted";
         Path outputPath = Paths.get(outputDir);
         Files.createDirectories(outputPath); // Create output directory if it doesn't exist
         // The full copy must come first, because encrypted files are then written over their
         // plain copies and every other file stays in the output unchanged. A selected file whose
         // encryption fails keeps its plain copy.
         copyRecursive(inputPath, outputPath);
         try(var paths= Files.walk(Paths.get(projectPath));)
         {
            paths
               .filter(Files::isRegularFile)
               .filter(e->toBeEncrypted(e, allowedAbsolutePaths))
               .forEach(file->{
               try
               {
                  var relativize = inputPath.relativize(file);
                  var outputFile = outputPath.resolve(relativize);
                  // The parent already exists from the copy, so creating it again changes nothing.
                  Files.createDirectories(outputFile.getParent());
                  var bytes = Files.readAllBytes(file);
                  var plainText = new String(bytes, StandardCharsets.UTF_8);
                  var aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                  // The same AES key is reused for every file in this run. Each file gets a fresh
                  // IV and is still encrypted on its own.
                  random.nextBytes(iv);
                  // The IV buffer is shared across files but refilled just before each init. It is
                  // copied into ivAndCiphertext before the next file, which relies on the walk
                  // stream running sequentially.
                  aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
                  // PKCS5 padding rounds up to the next multiple of 16 bytes and always adds at
                  // least one byte: a 100-byte file gives 112 bytes, and a 32-byte file gives 48.
                  var encryptedData = aesCipher.doFinal(bytes);
                  var rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                  rsaCipher.init(Cipher.ENCRYPT_MODE, kf.generatePublic(spec),
                     new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT));
                  // The 32-byte encoded AES key is wrapped once per file. OAEP padding is
                  // randomized, so the key block differs between files although the key is the
                  // same.
                  var encryptedAesKey = rsaCipher.doFinal(aesKey.getEncoded());
                  var encryptedAesKeyB64 = Base64.getEncoder().encodeToString(encryptedAesKey);
                  // The data block is the 16-byte IV followed by the ciphertext, so a reader
                  // splits it at byte 16. For example, 100 plain bytes give 16+112 = 128 bytes,
                  // which Base64 encodes as 172 characters.
                  var ivAndCiphertext = new byte[iv.length + encryptedData.length];
                  System.arraycopy(iv, 0, ivAndCiphertext, 0, iv.length);
                  System.arraycopy(encryptedData, 0, ivAndCiphertext, iv.length, encryptedData.length);
                  var encryptedDataB64 = Base64.getEncoder().encodeToString(ivAndCiphertext);
                  // The digest is taken from the UTF-8 decoded text, not from the raw bytes that
                  // were encrypted.
                  var digest = EncryptedUtils.getDigest(plainText);
                  var content = new StringBuilder();
                  content.append(BEGIN_KEY_HEADER);
                  content.append(encryptedAesKeyB64+"\n");
                  content.append(END_KEY_HEADER);
                  content.append(BEGIN_DATA_HEADER);
                  content.append(encryptedDataB64+"\n");
                  content.append(END_DATA_HEADER);
                  content.append(BEGIN_PRAGMA_HEADER);
                  content.append(digest.toString()+"\n" );
                  content.append(END_PRAGMA_HEADER);
                  Files.write(outputFile, content.toString().getBytes(StandardCharsets.UTF_8));
               }catch(Exception _ex)
               {
                  // A failure on one file is logged, and the walk continues with the next file.
                  DVTLogger.INSTANCE.logError("Error: Could not encrypt " + file + ": " + _ex);
               }
            });
         }catch(Exception _ex2)
         {
            // An error while walking the tree ends the run with exit code 1.
            DVTLogger.INSTANCE.logError("Error: " + _ex2);
            System.exit(1);
         }
      }catch(Exception _ex)
      {
         DVTLogger.INSTANCE.logError("Error: " + _ex);
         System.exit(1);
      }
   }

   /**
    * Reads one path per line from the .encr file, trimming each line and dropping blank ones. Each
    * path is resolved against the .encr file's directory and normalized so that entries compare
    * equal to walked paths: with the list in /w/proj, the line rtl/../top.sv becomes
    * /w/proj/top.sv. Any other argument, or an unreadable list, yields an empty set, which turns
    * list filtering off.
    */
   private static Set<Path> getAllowedAbsolutePaths(String argPath)
   {
      if(argPath.endsWith(".encr"))
      {
         var root = Paths.get(argPath).toAbsolutePath().getParent().normalize();
         try(var lines= Files.lines(Paths.get(argPath)))
         {
            return lines
               .map(String::trim)
               .filter(s->!s.isEmpty())
               .map(relative->root.resolve(relative).normalize())
               .collect(Collectors.toSet());
         }catch(IOException _ex)
         {
            //we ignore .encr file if we cannot read it
            return Collections.emptySet();
         }
      }else
         return Collections.emptySet();
   }

   /**
    * With a non-empty list in allow mode, membership alone decides, whatever the extension. In
    * deny mode a listed file is rejected and any other file falls through to the extension check,
    * which also applies when the list is empty. Extensions are compared after lowercasing, so
    * TOP.SV qualifies.
    */
   private static boolean toBeEncrypted(Path path, Set<Path> allowedAbsolutePaths)
   {
      var fileName = path.getFileName().toString().toLowerCase();
      if(!allowedAbsolutePaths.isEmpty())
      {
         // Walked paths are relative when a relative directory was given, so they are made
         // absolute and normalized to match the set's entries.
         var absoluteStreamPath = path.toAbsolutePath().normalize();
         var isInList=allowedAbsolutePaths.contains(absoluteStreamPath);
         if(!excludeFilesFromList)
            return isInList;
         else
         {
            if(isInList)
               return false;
         }
      }
      return fileName.endsWith(".sv")||fileName.endsWith(".svh")||fileName.endsWith(".v")||fileName.endsWith(".vh")||fileName.endsWith(".svp")||fileName.endsWith(".sv_older")||fileName.endsWith(".vams");
   }

   /**
    * The match is non-greedy and has no DOTALL flag, so each <name>...</name> pair on a single
    * line is matched separately.
    */
   private final static Pattern namePattern = Pattern.compile("(<name>)(.*?)(</name>)");

   /**
    * Appends suffix to the text of every <name> element: <name>core</name> with suffix _enc
    * becomes <name>core_enc</name>. A missing file is left alone. The suffix becomes part of a
    * replacement string, so it must not contain $ or backslash.
    */
   private static void updateProjectNameInFile(Path projectFilePath, String suffix)
   {
      if(!Files.exists(projectFilePath))
         return;
      try
      {
         var content = Files.readString(projectFilePath, StandardCharsets.UTF_8);
         var updatedContent = namePattern.matcher(content).replaceAll("$1$2"+suffix+"$3");
         Files.writeString(projectFilePath, updatedContent, StandardCharsets.UTF_8);
      }catch(Exception _ex)
      {
      }
   }
}

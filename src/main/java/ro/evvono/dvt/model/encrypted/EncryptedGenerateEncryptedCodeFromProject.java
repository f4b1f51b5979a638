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

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Code generator for encrypted files
 */

public class EncryptedGenerateEncryptedCodeFromProject
{
   /**
    * Markers written around the key, data and digest blocks, in that order. Each output file ends
    * right after end_protected, with no newline.
    */
   private static final String END_PRAGMA_HEADER = "//pragma protect end_digest_block\n" + "//pragma protect end_protected";
   private static final String BEGIN_PRAGMA_HEADER = "//pragma protect digest_block\n";
   private static final String END_DATA_HEADER = "//pragma protect end_data_block\n";
   private static final String BEGIN_DATA_HEADER = "// pragma protect data_block\n";
   private static final String END_KEY_HEADER = "// pragma protect end_key_block\n";
   private static final String BEGIN_KEY_HEADER =
      "//pragma protect begin_protected\n" + "//pragma protect control runtime_visibility=\"all_names\"\n" + "//pragma protect key_block\n";

   /**
    * Copies source into target keeping relative paths, creating each directory before its files
    * and replacing files that already exist.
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
      try
      {
         // Base64-encoded RSA public key (X.509)
         var publicKeyPEM = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhdhU89hCQlPImp1tomQmbgnjfbD1VObTrJYfiEYrqcyFFj4agCfcA0ASlQzxRnzbOFI6faZL1FZbccNGXPGs7ergc9je4OoQkoez1IoS5FdFuSwDk+5d6d8o+UUp5iktuwaxe4GEsdK8phnQ9mKIGv9e4mp6/I2pQKrOW3zBBDfWz0hQTgJJ46QhIx1PmdxzXIKACMtcyMEThjS/tlaRF+MvITFUrsCkZN+qLqo1v6Ss0VTHNNLp/3tK7E3K7eWxHnHdPRftuktmLHpydYaIIA5U+gTHvRplcNaJZ0ydQUS/1eDkAyuX25/p+U0l/1wN3ErpVOj8dLmTaoYeCYwjQIDAQAB";
         var publicKeyBytes = Base64.getDecoder().decode(publicKeyPEM);
         var spec = new java.security.spec.X509EncodedKeySpec(publicKeyBytes);
         var kf = KeyFactory.getInstance("RSA");
         // One random AES-256 key serves the whole run and is RSA-wrapped again for each output
         // file.
         var keyGen = KeyGenerator.getInstance("AES");
         keyGen.init(256); // Use 256-bit key
         var aesKey = keyGen.generateKey();

         // Generate a random 16-byte Initialization Vector (IV)
         var iv = new byte[16];
         var random = new SecureRandom();
         random.nextBytes(iv);

         // All input comes from this fixed directory, and args are not read.
         var projectPath = "/home/jdoe/git/dvt.main/ro.evvono.vlogdt.tests/projects/CORE_SV_TESTS/encrypted_examples";
         Path inputPath = Paths.get(projectPath);
         try(var paths= Files.walk(Paths.get(projectPath));)
         {
            paths
               .filter(Files::isRegularFile)
               .filter(e->{
                  var fileName = e.getFileName().toString().toLowerCase();
                  // Names are lowercased before matching, so Top.ORIG.sv is selected but Top.sv is
                  // not. Outputs have every .orig removed, so they are never picked up again as
                  // inputs.
                  return fileName.endsWith(".orig.sv")||fileName.endsWith(".orig.svh")||fileName.endsWith(".orig.v")||fileName.endsWith(".orig.vh")||fileName.endsWith(".orig.svp")||fileName.endsWith(".orig.sv_older")||fileName.endsWith(".orig.vams");
               })
               .forEach(file->{
               try
               {
                  var relativize = inputPath.relativize(file);
                  // Removes every .orig occurrence, ignoring case: Top.ORIG.sv becomes Top.sv, and
                  // a.orig.b.orig.v becomes a.b.v.
                  var newFileName = relativize.getFileName().toString().replaceAll("(?i)\\.orig","");
                  // The output lands in the source's own directory and overwrites any existing
                  // file with that name.
                  var outputFile = file.resolveSibling(newFileName);
                  var bytes = Files.readAllBytes(file);
                  var plainText = new String(bytes, StandardCharsets.UTF_8);
                  var aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                  // One AES key is shared by every file in this run; each file gets a fresh IV.
                  random.nextBytes(iv);
                  // The shared IV buffer is refilled just before init and copied out below, before
                  // the next file reuses it.
                  aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
                  var encryptedData = aesCipher.doFinal(bytes);
                  var rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                  rsaCipher.init(Cipher.ENCRYPT_MODE, kf.generatePublic(spec),
                     new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT));
                  // OAEP padding is randomized, so each file's wrapped key differs although the
                  // AES key is the same.
                  var encryptedAesKey = rsaCipher.doFinal(aesKey.getEncoded());
                  var encryptedAesKeyB64 = Base64.getEncoder().encodeToString(encryptedAesKey);
                  // The IV comes first, then the ciphertext: a 50-byte source pads to 64 bytes,
                  // giving 80 bytes and 108 Base64 characters.
                  var ivAndCiphertext = new byte[iv.length + encryptedData.length];
                  System.arraycopy(iv, 0, ivAndCiphertext, 0, iv.length);
                  System.arraycopy(encryptedData, 0, ivAndCiphertext, iv.length, encryptedData.length);
                  var encryptedDataB64 = Base64.getEncoder().encodeToString(ivAndCiphertext);
                  // The digest is computed from the UTF-8 decoded text rather than from the bytes
                  // that were encrypted.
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
               }
            });
         }catch(Exception _ex2)
         {
         }
      }catch(Exception _ex)
      {
      }
   }
}

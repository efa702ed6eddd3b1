/*
 * Builds NTLM handshake messages for HttpClient with the JCIFS NTLMSSP classes and returns each
 * one Base64-encoded. The negotiate message carries fixed flags plus the domain and workstation;
 * the authenticate message is built from the server's decoded challenge, the credentials and the
 * challenge's flags less the two target-type bits.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * Class {@link CNTLMEngine} NTLM engine of the {@link CNTLMSchemeFactory} schemes: builds the
 * type 1 (negotiate) and type 3 (authenticate) messages with the JCIFS NTLMSSP messages.
 */
class CNTLMEngine implements NTLMEngine
{
   /** flags of the negotiate message */
   private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
      | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
      | NtlmFlags.NTLMSSP_REQUEST_TARGET;

   /**
    * @see org.apache.http.impl.auth.NTLMEngine#generateType1Msg(java.lang.String, java.lang.String)
    */
   @Override public String generateType1Msg(String aDomain, String aWorkstation) throws NTLMEngineException
   {
      // The flags ask for 56- and 128-bit keys, NTLM2 session security, always-sign and the
      // server's target name.
      Type1Message wType1 = new Type1Message(TYPE_1_FLAGS, aDomain, aWorkstation);
      return Base64.encode(wType1.toByteArray());
   }

   /**
    * @see org.apache.http.impl.auth.NTLMEngine#generateType3Msg(java.lang.String, java.lang.String,
    *      java.lang.String, java.lang.String, java.lang.String)
    */
   @Override public String generateType3Msg(String aUsername, String aPassword, String aDomain,
      String aWorkstation, String aChallenge) throws NTLMEngineException
   {
      Type2Message wType2;
      try
      {
         // The challenge is the Base64 text of the server's type 2 message; a parse failure is
         // rethrown as NTLMEngineException, the exception this method declares.
         wType2 = new Type2Message(Base64.decode(aChallenge));
      }
      catch (IOException e)
      {
         throw new NTLMEngineException("Invalid NTLM type 2 message", e);
      }
      int wFlags = wType2.getFlags();
      // Target-type bits only describe the server's target in the challenge, so they are cleared;
      // every other flag of the challenge is kept as is.
      int wType3Flags = wFlags & ~(NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER);
      // The JCIFS constructor takes password, domain, user, workstation: not the order of this
      // method's parameters.
      Type3Message wType3 = new Type3Message(wType2, aPassword, aDomain, aUsername, aWorkstation, wType3Flags);
      return Base64.encode(wType3.toByteArray());
   }
}

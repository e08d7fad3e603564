package by.mitalin.sms.impl.cmd;

import by.mitalin.sms.MessageCodingScheme;
import by.mitalin.sms.SMSMessage;
import by.mitalin.sms.api.Command;
import by.mitalin.sms.api.Response;
import by.mitalin.sms.api.TranslitService;
import by.mitalin.sms.comm.api.Port;
import by.mitalin.sms.exception.CommandFailedException;
import by.mitalin.sms.exception.InternalException;
import by.mitalin.sms.impl.TranslitServiceImpl;
import by.mitalin.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one SMS as one or more AT+CMGS exchanges, in text mode as a single segment of at most 160
 * characters or in PDU mode split into concatenated segments.
 */
public class SendSMSCommand implements Command {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SendSMSCommand.class);

    private static final int GSM_7BIT_ALPHABET_LENGTH = 160;
    private static final int GSM_8BIT_ALPHABET_LENGTH = 140;
    private static final int GSM_16BIT_ALPHABET_LENGTH = 70;
    
    private static final String CTRL_Z = "\u001a";
    /**
     * ASCII characters that the GSM 7-bit default alphabet keeps under other codes, and those codes;
     * the characters of the extension table follow the escape 0x1B.
     */
    private static final String GSM_7BIT_MOVED = "@$_";
    private static final String GSM_7BIT_MOVED_CODES = "\u0000\u0002\u0011";
    private static final String GSM_7BIT_EXTENSION = "^{}\\[~]|";
    private static final String GSM_7BIT_EXTENSION_CODES = "\u0014()/<=>@";
    
    private static final TranslitService TRANSLIT_SERVICE = new TranslitServiceImpl();
    
    private final Port modemPort;
    private final SMSMessage sms;
    private final boolean translit;
    private final boolean textMode;

    public SendSMSCommand(Port modemPort, SMSMessage sms, boolean translit, boolean textMode) {
        if (modemPort == null) {
            LOGGER.error("Modem port required");
        	throw new IllegalArgumentException("Modem port required");
        }
        if (sms == null) {
        	LOGGER.error("SMS required");
            throw new IllegalArgumentException("SMS required");
        }
        this.modemPort = modemPort;
        this.sms = sms;
        this.translit = translit;
        this.textMode = textMode;
        if (this.translit) {
        	LOGGER.info("Translit enabled");
        }
        if (this.textMode) {
        	LOGGER.info("Text mode enabled");
        } else {
        	LOGGER.info("PDU mode enabled");
        }
    }

    @Override
    public Response execute() {
        try {
        	// Runs before anything is sent to the port, because a quote or control character in
        	// the recipient would break the quoted AT+CMGS argument.
        	checkRecipient(sms.getRecipient());
        	List<String> content = prepareContent(sms);
            // The message format must be selected before AT+CMGS, since the modem reads the CMGS
            // argument as a recipient in text mode and as a length in PDU mode.
            runCommand("AT+CMGF=" + (textMode ? "1" : "0") + "\r", "OK");
            for (String segment : content) {
            	String command = prepareCommand(sms, segment.length());
            	runCommand("AT+CMGS=" + command + "\r", ">");
                // Ctrl-Z ends the body after the ">" prompt; segments go out one by one, so a
                // failure partway through leaves earlier segments already sent.
                runCommand(segment + CTRL_Z, "OK");
            }
            // Always returns null on success.
            return null;
        } catch (UnsupportedEncodingException uee) {
            throw new InternalException(uee);
        }
    }

    private void runCommand(String cmd, String expectedStatus) {
        Response response = new SendToPortCommand(cmd, modemPort).execute();
        if (!isOK(response, expectedStatus)) {
            throw new CommandFailedException(cmd.trim() + " failed with status: " + response.status());
        }
    }
    
    private static void checkRecipient(String recipient) {
        if (recipient == null) {
            return;
        }
        for (int i = 0; i < recipient.length(); i++) {
            char c = recipient.charAt(i);
            if (c == '"' || Character.isISOControl(c)) {
                LOGGER.error("Recipient contains invalid characters");
                throw new IllegalArgumentException("Recipient contains invalid characters");
            }
        }
    }
    
    private boolean isOK(Response response, String expectedStatus) {
        if (expectedStatus == null) {
            throw new IllegalArgumentException("Expected status can't be null.");
        }
        return expectedStatus.equals(response.status());
    }

	private String prepareCommand(SMSMessage sms, int contentLength) {
		String data = '"' + sms.getRecipient() + '"';
    	if (!textMode) {
    		// In PDU mode CMGS takes the octet count excluding the leading SMSC length byte; hex
    		// string length / 2 minus that one "00" octet.
    		data = String.valueOf(contentLength / 2 - 1);
    	}
    	return data;
	}
	
	private List<String> prepareContent(SMSMessage sms) throws UnsupportedEncodingException {
	    
	    String message = sms.getText();
	    List<String> encodedContent = new ArrayList<String>();
	    if (translit) {
	        message = TRANSLIT_SERVICE.translit(message, "ru");
	    }
	    if (textMode) {
            // Carriage returns and Ctrl-Z are stripped because either would end or split the
            // text-mode body early.
            message = message.replace("\r", "").replace(CTRL_Z, "");
            if (!StringUtil.isASCII(message)) {
                LOGGER.error("ASCII characters allowed only");
                throw new IllegalArgumentException("ASCII characters allowed only");
            }
            int maxLength = GSM_7BIT_ALPHABET_LENGTH;
            if (message.length() > maxLength) {
                message = message.substring(0, maxLength);
                LOGGER.warn("Message '" + message + "' was truncated" + " to length " 
                        + "size " + maxLength);
            }
            encodedContent.add(message);
    	} else {
        	MessageCodingScheme scheme = MessageCodingScheme.getCodingScheme(message);
        	if (scheme == MessageCodingScheme.GSM_7BIT_ALPHABET) {
        		// From here on each char is one septet of the GSM 7-bit alphabet.
        		message = toGSM7(message);
        	}
        	int maxMessageLength = getMaxMessageSize(scheme);
        	// Example: 200 GSM7 characters over 160 gives 2 segments; the per-segment limit
        	// shrinks below, and the count is then worked out again.
        	int segmentCount = (int) Math.ceil(((double)message.length()) / maxMessageLength);
        	
        	LOGGER.info("Coding scheme for message: " + scheme.toString());
        	
        	int gsm7offset = 0;
        	int udhLength = 0;
        	String udh = "";
        	if (segmentCount > 1) {
	        	udh = "05"; // UDH length
	        	udh += "00"; // Information element identifier: concatenated SMS, 8-bit reference
	        	udh += "03"; // Group length
        		udh += "00"; // CSMS reference number
        		udh += String.format("%02X", segmentCount); // number of parts
        		udh += "00"; // current part (now fill as zero)
        		
        		// The 6-octet UDH built above yields udhLength 6.
        		udhLength = udh.length() / 2;
        		
        		int mod = (udhLength * 8) % 7;
        		// With 6 UDH octets, 48 bits mod 7 = 6, so 1 fill bit aligns the GSM7 text to a
        		// septet boundary.
        		gsm7offset = (mod > 0) ? 7 - mod : 0; // number of bits to fill if UDHL is not multiple of 7
        		
        		if (scheme == MessageCodingScheme.GSM_16BIT_ALPHABET) {
        			maxMessageLength -= udhLength / 2;
        		} else if (scheme == MessageCodingScheme.GSM_7BIT_ALPHABET) {
        			// Example: (6*8 + 1) / 7 = 7 septets taken by the header, leaving 153
        			// characters per segment.
        			maxMessageLength -= (udhLength * 8 + gsm7offset) / 7;
        		} else {
        			maxMessageLength -= udhLength;
        		}
        		segmentCount = (int) Math.ceil(((double)message.length()) / maxMessageLength);
        		udh = udh.substring(0, 8) + String.format("%02X", segmentCount) + "00";
        	}
        	
        	for (int i = 0; i < segmentCount; i++) {
        		if (segmentCount > 1) {
        			// Replaces only the last byte, the part number, which is 1-based.
        			udh = udh.substring(0, udh.length() - 2) + String.format("%02X", i + 1);
        		}
            	int beginIndex = i * maxMessageLength;
            	int endIndex = Math.min(message.length(), maxMessageLength * (i + 1));
            	String segmentMessage = message.substring(beginIndex, endIndex);
            	
            	String encodedSegment = "00"; // message center number (as in SIM)
            	// 0x41 sets the UDH-indicator bit on SMS-SUBMIT; the validity-period flag is
            	// absent, so no VP byte is added for multipart.
            	encodedSegment += (segmentCount > 1) ? "41" : "11"; // SMS-SUBMIT / with user data header
            	encodedSegment += "00"; // TP-Message-Reference
            	String phone = sms.getRecipient().replace("+", "");
            	// The address length counts digits, not octets, and is taken before any F padding.
            	encodedSegment += String.format("%02X", phone.length()); // length of phone
            	encodedSegment += "91"; // international format
            	encodedSegment += encodePhoneNumber(phone); // Phone
            	encodedSegment += "00"; // TP protocol id
            	if (scheme.equals(MessageCodingScheme.GSM_7BIT_ALPHABET)) {
                	encodedSegment += "00"; // Data coding scheme: GSM7, no compression
            	} else if (scheme.equals(MessageCodingScheme.GSM_8BIT_ALPHABET)) {
                	encodedSegment += "04"; // Data coding scheme: GSM8, no compression
            	} else {
                	encodedSegment += "08"; // Data coding scheme: GSM16, no compression
            	}
            	if (segmentCount == 1) {
            		encodedSegment += "AA"; // Validity Period: 4 days
            	}
            	if (scheme.equals(MessageCodingScheme.GSM_16BIT_ALPHABET)) {
            		// User data length is in octets for UCS2 (two per character) and 8 bit, but in
            		// septets for GSM7, where the header and its fill bit take 7 septets.
            		encodedSegment += String.format("%02X", segmentMessage.length() * 2 + udhLength);
            	} else if (scheme.equals(MessageCodingScheme.GSM_7BIT_ALPHABET)) {
            		encodedSegment += String.format("%02X", segmentMessage.length() + (udhLength * 8 + gsm7offset) / 7);
            	} else {
            		encodedSegment += String.format("%02X", segmentMessage.length() + udhLength);
            	}
                if (segmentCount > 1) {
                    encodedSegment += udh;
                }
            	encodedSegment += encodeMessage(segmentMessage, scheme, gsm7offset);
            	
            	encodedContent.add(encodedSegment);
        	}
    	}
    	return encodedContent;
    }

	private String encodeMessage(String message, MessageCodingScheme scheme, int gsm7offset) throws UnsupportedEncodingException {
		String encodedMessage = "";
		if (scheme.equals(MessageCodingScheme.GSM_7BIT_ALPHABET)) {
	    	byte[] bytes = message.getBytes("US-ASCII");
	    	int offset = 0;
	    	int shift = 0;
	    	int startIndex = 0;
            if (gsm7offset == 1) {
                // With one fill bit, the first character is shifted left by one to fill the septet
                // after the header.
                encodedMessage += String.format("%02X", bytes[0] << gsm7offset);
            	startIndex = 1;
            }
	    	for (int i = startIndex; i + (i - startIndex) / 7 < bytes.length; i++) {
	            offset = i / 7;
	            shift = i % 7;
	             if (gsm7offset == 1) {
	                offset = (i - 1) / 7;
	                shift = (i - 1) % 7;
	            } else if (gsm7offset > 1) {
	                shift = i % 7 + (7 - gsm7offset) % 6;
	            }
	            byte mask = (byte) (0xFF >> shift + 1);
	            byte next = i < bytes.length - 1 - offset ? bytes[i + offset + 1] : 0;
	            byte fnxt = (byte) ((next & ~(0xFF << shift + 1)) << 7 - shift);
	            byte fcur = (byte) ((bytes[i + offset] >> shift) & mask);
	
	            encodedMessage += String.format("%02X", (byte) (fcur | fnxt));
	        }
    	} else if (scheme.equals(MessageCodingScheme.GSM_8BIT_ALPHABET)) {
			for (int i = 0; i < message.length(); ++i) {
				encodedMessage += String.format("%02X", (int)message.charAt(i));
			}
		} else {
	        for (int i = 0; i < message.length(); i++) {
	            encodedMessage += String.format("%04X", (int)message.charAt(i));
	        }
		}
		return encodedMessage;
	}

	private static String toGSM7(String message) {
		StringBuilder sb = new StringBuilder();
		for (char c : message.toCharArray()) {
			int moved = GSM_7BIT_MOVED.indexOf(c);
			int extension = GSM_7BIT_EXTENSION.indexOf(c);
			if (moved >= 0) {
				sb.append(GSM_7BIT_MOVED_CODES.charAt(moved));
			} else if (extension >= 0) {
				sb.append('\u001b').append(GSM_7BIT_EXTENSION_CODES.charAt(extension));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String encodePhoneNumber(String phone) {
    	// Semi-octet encoding swaps each digit pair; an odd count is padded with F, e.g. "12345"
    	// becomes "214365F5".
    	if (phone.length() % 2 == 1) {
    		phone += "F";
    	}
    	String encodedPhone = "";
        for (int i = 0; i < phone.length(); i++) {
        	if (i % 2 == 1) {
        		encodedPhone += phone.substring(i, i + 1) + phone.substring(i - 1, i);
        	}
        }
        return encodedPhone;
	}

	/**
	 * Returns single-segment capacity in characters for each scheme; any scheme other than GSM7 or
	 * GSM16 gets 140.
	 */
	private int getMaxMessageSize(MessageCodingScheme scheme) {
        if (scheme.equals(MessageCodingScheme.GSM_7BIT_ALPHABET)) {
        	return GSM_7BIT_ALPHABET_LENGTH;
        } else if (scheme.equals(MessageCodingScheme.GSM_16BIT_ALPHABET)) {
        	return GSM_16BIT_ALPHABET_LENGTH;
        } else {
        	return GSM_8BIT_ALPHABET_LENGTH;
        }
	}
}

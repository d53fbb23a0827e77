/*
 * Handles a workbench command by storing the window of the triggering event and returning null,
 * without opening any dialog. When the class is first loaded, the logger is created first, and
 * then nine string constants are built in declaration order. Each constant passes its own long
 * array to EncodedStringDecoder and keeps the toString result.
 */
package com.dorratia.ecm.kittyhawk.ui.commands;

import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注册密钥命令。
 *
 */
public class RegisterKey extends AbstractHandler {
	/**
	 * Static fields are initialized top to bottom on first class load, so the logger exists before
	 * the encoded constants below are built.
	 */
	private static Logger logger = LoggerFactory.getLogger(RegisterKey.class);
	/**
	 * Overwritten on every execute call. HandlerUtil returns null here when the event has no
	 * active workbench window, so this field can hold null afterwards.
	 */
	private IWorkbenchWindow window;
	
	//CHECKSTYLE:OFF
	private static final String cipherText1 = new EncodedStringDecoder(new long[] {-4099312367113371096L,1345682996446288695L,-9085268223753845078L,
	    8001313528310962230L,-7071039473577095199L,-8213594925996283045L,-1095826472116986723L}).toString();
	/**
	 * Each constant is decoded once, during class initialization. An exception from the decoder
	 * would surface as ExceptionInInitializerError when the class is first loaded, not when the
	 * command runs.
	 */
	private static final String cipherText2 = new EncodedStringDecoder(new long[] {-7107652093443731768L,-2626602133619168956L,
	    -6523047181031687799L,-7597416995188769599L}).toString();
	/**
	 * Built like cipherText2 from its own four-long array. The array lengths differ between the
	 * constants, from four longs up to thirteen for cipherText5.
	 */
	private static final String cipherText3 = new EncodedStringDecoder(new long[] {2482692171555957652L,-2917748344999524795L,-5476170672650167887L,
	    -7403305874650512276L}).toString();
	private static final String cipherText4 = new EncodedStringDecoder(new long[] {5955612964936504544L,-5504566607414886476L,3467375856430107026L,
	    -7710393040694846684L}).toString();
	/**
	 * The longest array of the nine, with thirteen longs. Changing any element changes only this
	 * constant's decoded value.
	 */
	private static final String cipherText5 = new EncodedStringDecoder(new long[] {-8341824277571799444L,-4949614015972328665L,
	    -1179227808799925309L,-7772227459212078520L,4141014062344322716L,7207049625504877199L,
	    2530582920822904917L,-1389502223346367504L,-7946185817624378837L,-1895361037279135259L,
	    -325137118841698942L,-1258432438456736099L,5549063335134335743L}).toString();
	private static final String cipherText6 = new EncodedStringDecoder(new long[] {8623919857926890187L,3667766858324755607L,-4095864927426871710L,
	    -2223760484304316950L,-3565815571805464228L,8896360542338039253L,-7324772171276954452L,
	    2999089014515268117L,-564599508439517335L}).toString();
	private static final String cipherText7 = new EncodedStringDecoder(new long[] {-4188960941690335187L,5920119689153338651L,3900782018679898316L,
	    4797740700058086180L,4386335696575113648L,4520151611144692663L,1182903498482631513L,
	    -7855477753138076372L,-208001924292913642L,7819744363204667006L}).toString();
	private static final String cipherText8 = new EncodedStringDecoder(new long[] {-5294838020131112353L,2117751542760816110L,557337280481355014L,
	    -3090286101865781954L,-2515767451826683059L}).toString();
	/**
	 * The last static initializer, so it runs after every constant above it when the class is
	 * first loaded.
	 */
	private static final String cipherText9 = new EncodedStringDecoder(new long[] {497099088033622881L,-6422157196289130990L,-8775466226169195398L,
	    -2297966506122744055L,-5468257430980072713L,-216690059186514313L,-8134047473145134999L}).toString();
	//CHECKSTYLE:ON

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Only records the active window; no dialog is opened.
		window = HandlerUtil.getActiveWorkbenchWindow(event);
		// Returning null is the result that AbstractHandler.execute expects from a handler with
		// nothing to report, so the command framework treats the call as complete.
		return null;
	}
}

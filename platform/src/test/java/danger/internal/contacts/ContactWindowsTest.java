package danger.internal.contacts;

import danger.BootedSimulatorTest;
import danger.app.Application;
import danger.app.Listener;
import danger.contacts.FavoritesConfirmationAlert;
import danger.contacts.MiniAddressList;
import danger.helpers.AddToContactsHelper;
import danger.parsing.HTMLEntityDecoder;
import danger.text.span.URLSpan;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.IconPickerWindowsTest;
import danger.ui.Menu;
import danger.ui.MenuWindow;
import danger.util.TextBuffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static danger.ui.IconPickerWindowsTest.inFront;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The contacts windows and the menus of links open in the booted simulator from their library
 * calls, on a thread of the running app, with the system bundle's resources: MiniAddressList with
 * its LookupView, FavoritesConfirmationAlert, AddToContactsHelper with its icon picker, the contact
 * detail rows with a phone's menu and an IM alert, the menus of a link, a phone number and an email
 * address; HTML entities decode. No exception is printed on stderr meanwhile. Skipped without a
 * display.
 */
public class ContactWindowsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.boot();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	@Test
	public void contactWindowsAndLinkMenusOpen() throws Throwable
	{
		String err = IconPickerWindowsTest.onAppThread(new IconPickerWindowsTest.Steps() {
			public void run() throws Exception
			{
				MiniAddressList list = MiniAddressList.createAndDisplay(0, MiniAddressList.kResultsAs_Contact,
					MiniAddressList.kDisplayFilter_None, false, true, null, null);
				assertTrue(inFront(MiniAddressList.class));
				list.hide();

				new FavoritesConfirmationAlert(FavoritesConfirmationAlert.ADD_MODE, "Ann", "555-0100", null, null)
					.show();
				assertTrue(inFront(FavoritesConfirmationAlert.class));
				Application.getCurrentApp().getFrontWindow().hide();

				AddToContactsHelper helper = AddToContactsHelper.newContactHelper(
					AddToContactsHelper.INCLUDE_FIRSTNAME | AddToContactsHelper.INCLUDE_PHONE
					| AddToContactsHelper.INCLUDE_MULTI_GALLERY_ICON_PICKER, 2);
				helper.show();
				assertTrue(inFront(AddToContactsHelper.class));
				helper.hide();

				DialogWindow details = new DialogWindow("Details");
				Listener listener = new Listener() {};
				LabeledPhoneData phone = new LabeledPhoneData();
				phone.setLabel("Mobile");
				phone.mPhoneNumber = "2065550100";
				LabeledContactData im = new LabeledContactData(LabeledContactData.kDataType_IM, "Home");
				im.mData = "annie";
				ContactDetail phoneRow = ContactDetail.factory(phone, listener);
				ContactDetail imRow = ContactDetail.factory(im, listener);
				phoneRow.setWidth(200);
				imRow.setWidth(200);
				imRow.setPosition(0, 20);
				details.addChild(phoneRow);
				details.addChild(imRow);
				phoneRow.show();
				imRow.show();
				details.show();
				phoneRow.itemActivated();
				assertTrue(inFront(MenuWindow.class));
				Application.getCurrentApp().getFrontWindow().hide();
				imRow.initiateContact(0);
				assertTrue(inFront(AlertWindow.class));
				Application.getCurrentApp().getFrontWindow().hide();

				String[] urls = { "http://example.com/", "phone:2065550100", "mailto:ann@example.com" };
				for (int i = 0; i < urls.length; i++) {
					TextBuffer text = new TextBuffer();
					text.insert(urls[i]);
					URLSpan link = new URLSpan(urls[i]);
					text.setSpan(link, 0, text.length(), 1);
					Menu menu = link.getContextMenu(text);
					menu.setWindow(details);
					menu.enterMenu();
					assertTrue(urls[i], inFront(MenuWindow.class));
					Application.getCurrentApp().getFrontWindow().hide();
				}
				details.hide();

				assertEquals("a & b \u00e9", HTMLEntityDecoder.replaceEntities("a &amp; b &eacute;"));
			}
		});
		assertFalse(err, err.contains("\tat "));
	}
}

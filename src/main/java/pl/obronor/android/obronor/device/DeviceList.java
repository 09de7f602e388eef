/*
 * Builds a device list from an XML stream and sorts its entries into four fixed groups. parse
 * reads each device element's attributes and URL-decoded text into a DeviceInfo, drops an element
 * whose attributes fail to read or parse, and then fills the groups with groupDevices. getGroup
 * returns the live list for an index from 0 to 3.
 */
package pl.obronor.android.obronor.device;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeviceList {

	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private List<List<DeviceInfo>> devicesByGroup = new ArrayList<List<DeviceInfo>>();

	/**
	 * Grouping here means a list from the constructor already has four empty groups, so
	 * getGroup(0..3) works before any parse.
	 */
	public DeviceList() {
		groupDevices();
	}

	public static DeviceList parse(InputStream stream) throws IOException,
			ParserConfigurationException, SAXException {

		DeviceList list = new DeviceList();

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// If the parser does not support the feature, parsing still goes ahead with its default
		// settings.
		try {
			// Bez deklaracji DOCTYPE - blokuje encje zewnętrzne
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// Parser nie obsługuje tej opcji
		}
		DocumentBuilder db = factory.newDocumentBuilder();
		Document doc = db.parse(stream);

		NodeList nodes = doc.getElementsByTagName("device");

		// Each element is read inside its own try, so a missing attribute or bad number skips only
		// that device and the rest are still added.
		for (int i = 0; i < nodes.getLength(); i++) {

			try {
				DeviceInfo device = new DeviceInfo();

				device.id = Long.parseLong(nodes.item(i).getAttributes()
						.getNamedItem("id").getNodeValue());
				device.alarmCount = Integer.parseInt(nodes.item(i)
						.getAttributes().getNamedItem("alarmcount")
						.getNodeValue());
				device.type = Integer.parseInt(nodes.item(i).getAttributes()
						.getNamedItem("type").getNodeValue());
				device.connected = (nodes.item(i).getAttributes()
						.getNamedItem("connected").getNodeValue());
				device.state = Integer.parseInt(nodes.item(i).getAttributes()
						.getNamedItem("state").getNodeValue());
				// privileges is the group index and must be 0 to 3; any other value makes
				// groupDevices throw out of parse.
				device.group = Integer.parseInt(nodes.item(i).getAttributes()
						.getNamedItem("privileges").getNodeValue());
				device.version = (nodes.item(i).getAttributes()
						.getNamedItem("version").getNodeValue());

				// The element text is URL-decoded as windows-1250, so for example %20 becomes a
				// space.
				device.name = URLDecoder.decode(nodes.item(i).getFirstChild()
						.getNodeValue(), "windows-1250");

				list.devices.add(device);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("obroNorMobile", e.getMessage());
			}
		}

		list.groupDevices();

		return list;
	}

	public List<DeviceInfo> getGroup(int index) {
		return devicesByGroup.get(index);
	}

	/**
	 * Rebuilds from scratch, so repeated calls do not duplicate entries; each device goes into the
	 * group matching its group field, keeping the order of the devices list.
	 */
	public void groupDevices() {
		devicesByGroup.clear();
		// Zawsze grupy idą 0-3
		devicesByGroup.add(new ArrayList<DeviceInfo>());
		devicesByGroup.add(new ArrayList<DeviceInfo>());
		devicesByGroup.add(new ArrayList<DeviceInfo>());
		devicesByGroup.add(new ArrayList<DeviceInfo>());

		for (int i = 0; i < devices.size(); i++) {
			devicesByGroup.get(devices.get(i).group).add(devices.get(i));
		}
	}
}

/*
 * Stand-in for Windows' WMI scripting service (WbemScripting: SWbemLocator, SWbemServices,
 * SWbemObjectSet, SWbemObject, SWbemPropertySet, SWbemProperty), which these machines lack.
 * It serves the local machine only: in namespace root\cimv2 the classes Win32_BIOS and
 * Win32_BaseBoard, answered from this machine's DMI information (/sys/class/dmi/id, or the folder
 * that the system property com.dorratia.stubs.dmi names). A file that is missing or unreadable
 * (the serial numbers are readable by root only) gives a property without value; without that
 * folder the classes have no instance. Queries take the form "SELECT <properties or *> FROM <class>".
 */
package org.eclipse.swt.ole.win32;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wbem {
	static final String DMI_FOLDER_PROPERTY = "com.dorratia.stubs.dmi";

	private static final Pattern QUERY = Pattern.compile("(?i)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)\\s*");
	private static final Pattern KEY_VALUE = Pattern.compile("(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

	private Wbem() {
	}

	/* SWbemLocator */
	static class Locator extends Dispatch {
		Locator() {
			super("ConnectServer");
		}

		@Override
		Variant get(String member) {
			return null;
		}

		@Override
		Variant call(String member, Variant[] args) {
			String namespace = text(args, 1);
			// Any host other than this machine gives null in this stub, whereas WMI's
			// ConnectServer connects to the named remote machine.
			if (!isLocalHost(text(args, 0)))
				return null;
			// With no namespace argument this connects to root\default, where no class is served,
			// whereas WMI scripting takes its configured default namespace, normally root\cimv2.
			return new Variant(new Services(namespace == null ? "root\\default" : namespace));
		}
	}

	/* SWbemServices */
	static class Services extends Dispatch {
		private final String namespace;

		Services(String namespace) {
			super("ExecQuery");
			this.namespace = namespace.replace('/', '\\');
		}

		@Override
		Variant get(String member) {
			return null;
		}

		@Override
		Variant call(String member, Variant[] args) {
			Matcher m = QUERY.matcher(String.valueOf(text(args, 0)));
			// Only the plain "SELECT ... FROM class" form matches, so a query with a WHERE clause,
			// which WQL allows, gives null in this stub, as does any namespace other than
			// root\cimv2.
			if (!m.matches() || !"root\\cimv2".equalsIgnoreCase(namespace))
				return null;
			String className = m.group(2);
			List<Map<String, String>> instances = instancesOf(className);
			if (instances == null)
				return null;
			List<String> selected = Arrays.asList(m.group(1).replace(" ", "").toLowerCase().split(","));
			String key = "Win32_BaseBoard".equalsIgnoreCase(className) ? "tag" : "version";
			for (Map<String, String> instance : instances)
				for (Map.Entry<String, String> p : instance.entrySet())
					if (!selected.contains("*") && !selected.contains(p.getKey().toLowerCase()) && !key.equalsIgnoreCase(p.getKey()))
						p.setValue(null);
			return new Variant(new ObjectSet(instances));
		}
	}

	/* SWbemObjectSet */
	static class ObjectSet extends Dispatch {
		private final List<Map<String, String>> instances;

		ObjectSet(List<Map<String, String>> instances) {
			super("Count", "ItemIndex", "Item");
			this.instances = instances;
		}

		@Override
		Variant get(String member) {
			return "Count".equalsIgnoreCase(member) ? new Variant(instances.size()) : null;
		}

		@Override
		Variant call(String member, Variant[] args) {
			if ("ItemIndex".equalsIgnoreCase(member) && args.length == 1) {
				int index = args[0].getInt();
				return index >= 0 && index < instances.size() ? new Variant(new WbemObject(instances.get(index))) : null;
			}
			if ("Item".equalsIgnoreCase(member) && args.length == 1) {
				// an object path: Class.Key='value'[,Key2='value2']
				String path = String.valueOf(args[0].getString());
				int dot = path.indexOf('.');
				if (dot < 0)
					return null;
				for (Map<String, String> instance : instances) {
					boolean match = true;
					Matcher m = KEY_VALUE.matcher(path.substring(dot + 1));
					while (match && m.find()) {
						String value = m.group(2) != null ? m.group(2) : m.group(3);
						match = instance.containsKey(m.group(1)) && value.equals(instance.get(m.group(1)));
					}
					if (match)
						return new Variant(new WbemObject(instance));
				}
				return null;
			}
			return super.call(member, args);
		}
	}

	/* SWbemObject */
	static class WbemObject extends Dispatch {
		private final Map<String, String> properties;

		WbemObject(Map<String, String> properties) {
			// Properties can be read only through Properties_ in this stub, whereas an SWbemObject
			// also exposes each property as a member of its own, such as SerialNumber.
			super("Properties_");
			this.properties = properties;
		}

		@Override
		Variant get(String member) {
			return new Variant(new PropertySet(properties));
		}
	}

	/* SWbemPropertySet */
	static class PropertySet extends Dispatch {
		private final Map<String, String> properties;

		PropertySet(Map<String, String> properties) {
			super("Item");
			this.properties = properties;
		}

		@Override
		Variant get(String member) {
			return null;
		}

		@Override
		Variant call(String member, Variant[] args) {
			String name = text(args, 0);
			if (name == null || !properties.containsKey(name))
				return null;
			return new Variant(new Property(properties.get(name)));
		}
	}

	/* SWbemProperty */
	static class Property extends Dispatch {
		private final String value;

		Property(String value) {
			super("Value");
			this.value = value;
		}

		@Override
		Variant get(String member) {
			return value == null ? new Variant((Dispatch) null) : new Variant(value);
		}
	}

	/* the instances of a class in root\cimv2, null for a class the stand-in does not serve */
	static List<Map<String, String>> instancesOf(String className) {
		Path dmi = Paths.get(System.getProperty(DMI_FOLDER_PROPERTY, "/sys/class/dmi/id"));
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if ("Win32_BIOS".equalsIgnoreCase(className)) {
			p.put("Manufacturer", read(dmi, "bios_vendor", null));
			p.put("Version", read(dmi, "bios_version", null));
			p.put("SerialNumber", read(dmi, "product_serial", null));
		} else if ("Win32_BaseBoard".equalsIgnoreCase(className)) {
			p.put("Tag", "Base Board");
			p.put("Manufacturer", read(dmi, "board_vendor", "sys_vendor"));
			p.put("SerialNumber", read(dmi, "board_serial", null));
		} else {
			return null;
		}
		if (!Files.isDirectory(dmi))
			return Collections.emptyList();
		List<Map<String, String>> instances = new ArrayList<Map<String, String>>();
		instances.add(p);
		return instances;
	}

	/* the trimmed content of the file, else of the fallback file, else null */
	private static String read(Path dmi, String file, String fallback) {
		try {
			return new String(Files.readAllBytes(dmi.resolve(file)), "UTF-8").trim();
		} catch (IOException e) {
			return fallback == null ? null : read(dmi, fallback, null);
		}
	}

	private static boolean isLocalHost(String host) {
		if (host == null || host.isEmpty() || ".".equals(host) || "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host))
			return true;
		try {
			return host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
		} catch (IOException e) {
			return false;
		}
	}
}

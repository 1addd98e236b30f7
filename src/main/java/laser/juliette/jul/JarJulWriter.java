package laser.juliette.jul;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Creates a juliette jul file on a jar format.
 * The file has a juliette.xml file at the root which includes an entry point
 * name and two lists of files, the first for modules and the second for 
 * other resources.
 */
public class JarJulWriter {
	/**
	 * Creates a jar file with the specified contents.
	 * @param descriptor must have an entry point and at least one module.
	 * @param jul is the output file.
	 * @throws IOException
	 */
	public static void write(JulDescriptor descriptor, File jul) 
		throws IOException
	{
		if (descriptor.getEntryPoint() == null ||
				descriptor.getModules().isEmpty()) {
			throw new IllegalArgumentException("A Jul must have an entry point and at least one module.");
		}
		JarOutputStream out = new JarOutputStream( new FileOutputStream(jul) );
		try {
			// write the descriptor 
			out.putNextEntry(new JarEntry("juliette.xml"));
			XMLDescriptorSupport.writeXMLDescriptor(out, descriptor);
			// write the LJX files
			for(JulDescriptor.NamedURI file : descriptor.getModules()) {
				writeFile(out, file);
			}
			// write the other files
			for(JulDescriptor.NamedURI file : descriptor.getFiles()) {						
				writeFile(out, file);
			}
		} finally {
			out.close();
		}
	}
	
	// write one file to the jar
	private static void writeFile(JarOutputStream out, JulDescriptor.NamedURI file) 
		throws IOException
	{
		FileInputStream in = new FileInputStream(new File(file.getURI()));
		try {
			byte buffer[] = new byte[1024];					
			out.putNextEntry(new JarEntry(file.getName()));
			int size = 0;
			while((size = in.read(buffer, 0, buffer.length)) > 0) {
				// only the bytes actually read, the last block may be short
				out.write(buffer, 0, size);
			}						
		} finally {
			in.close();				
		}
	}

	public static void main(String[] args) throws IOException {
		JulDescriptor jul = null;
		// remember the list for each property
		Map<String,List<String>> lists = new HashMap<String,List<String>>();
		if (args.length < 3) {
			System.out.println("Arguments: file.jul entry-point module.ljx [module.ljx | property=value | property+value | file]*");
			return;
		}
		else {
			jul = new JulDescriptor();
			jul.setEntryPoint(args[1]);
			File module = new File(args[2]);
			jul.addModule(module.getName(), module.toURI());
		}
		for(int i = 3; i < args.length; i++) {
			String arg = args[i];
			if (arg.endsWith(".ljx")) {
				File module = new File(arg);
				jul.addModule(module.getName(), module.toURI());
			}
			else if (arg.contains("+") && (!arg.contains("=") || arg.indexOf('+') < arg.indexOf('='))) {
				String[] parts = arg.split("\\+", 2);
				List<String> list = lists.get(parts[0]);
				if (list == null) {
					list = new ArrayList<String>();
					lists.put(parts[0], list);
				}
				list.add(parts[1]);
				jul.setProperty(parts[0], list);
			}
			else if (arg.contains("=")) {
				String[] parts = arg.split("=", 2);
				jul.setProperty(parts[0], parts[1]);
			}
			else {
				File file = new File(arg);
				jul.addFile(file.getName(), file.toURI());
			}
		}
		write(jul, new File(args[0]));
	}
}

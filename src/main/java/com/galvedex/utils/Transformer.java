/*
 * Renders a template into a UTF-8 file. The template is loaded from disk when the path names an
 * existing file, and from the classpath root otherwise.
 */
package com.galvedex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import freemarker.template.Configuration;
import freemarker.template.Template;

/** Processes a FreeMarker template file (else the classpath resource of that path) over the data into the output file. */
public class Transformer {

    public static void transform(Object data, File out, File template) throws Exception {
        // A new Configuration is built on each call, so no template is cached between calls.
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        String name = template.getName();
        if (template.isFile()) {
            configuration.setDirectoryForTemplateLoading(template.getAbsoluteFile().getParentFile());
        } else {
            configuration.setClassForTemplateLoading(Transformer.class, "/");
            // The whole relative path is the resource name, so a path such as mail/welcome.ftl is
            // read from that location under the classpath root.
            name = template.getPath();
        }
        configuration.setDefaultEncoding("UTF-8");
        Template tpl = configuration.getTemplate(name);
        // Creates missing parent directories of the output. A failure during processing can leave
        // a partial file, because the writer is still closed in finally.
        out.getAbsoluteFile().getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
        try {
            tpl.process(data, writer);
        } finally {
            writer.close();
        }
    }
}

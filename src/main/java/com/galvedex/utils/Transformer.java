package com.galvedex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import freemarker.template.Configuration;
import freemarker.template.Template;

/** Processes a FreeMarker template file over the data into the output file. */
public class Transformer {

    public static void transform(Object data, File out, File template) throws Exception {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        configuration.setDirectoryForTemplateLoading(template.getAbsoluteFile().getParentFile());
        configuration.setDefaultEncoding("UTF-8");
        Template tpl = configuration.getTemplate(template.getName());
        Writer writer = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
        try {
            tpl.process(data, writer);
        } finally {
            writer.close();
        }
    }
}

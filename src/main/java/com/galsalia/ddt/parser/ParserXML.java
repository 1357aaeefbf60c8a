package com.galsalia.ddt.parser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.ConfigDCB;
import com.galsalia.ddt.model.DCB;
import com.galsalia.ddt.model.Parameter;
import com.galsalia.ddt.model.SpinnerOptions;
import com.galsalia.ddt.ssh.MySSHManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** This class parses the XML configuration file.
 * <p>The configuration file can contain the languages English (en) and Spanish (es).
 * The file is chosen depending on the connected device.<p>
 */

public class ParserXML {
    private static final String TAG_PARSER = "ParserXML";
    private static final String MODEL = "modelo";
    private static final String PATH = "ruta";
    private static final String COMMANDS = "comandos";
    private static final String COMMAND = "comando";
    private static final String CONFIGURATION = "configuracion";
    private static final String COMMON = "comunes";
    private static final String TESTING = "testing";

    private static final String ns = null;

    List<Command> myCommands = new ArrayList<>();
    Context mContext;

    public ParserXML(Context context){
        this.mContext = context;
    }

    /** Function to open the file and parse it.
     * @return a list of {@link ConfigDCB} object. Each item in the list is a different language available in the configuration file.
     */
    public List<ConfigDCB> parseXmlFile() {
        List<ConfigDCB> operations = null;
        // The device code picks the asset: 1 selects config_magiceye.xml, 2 selects
        // config_totem.xml, and any other value, including 0, falls back to config.xml.
        int device = MySSHManager.getInstance().isConnectedToDevice();
        try {
            String configFile = "config.xml";
            if (device == 1) {
                configFile = "config_magiceye.xml";
            }
            else if (device == 2) {
                configFile = "config_totem.xml";
            }
            // The file is read from the app assets under "ddt/", for example
            // "ddt/config_totem.xml" when the device code is 2.
            InputStream in_s = mContext.getAssets().open("ddt" + File.separator + configFile);
            // Returns null when the asset is missing, when the XML is malformed, or when a number
            // field fails to parse, so callers must check for null. A NumberFormatException from a
            // permissions or position tag is not caught here and propagates to the caller.
            operations = parse(in_s);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG_PARSER, "Error parsing XML");
        }
        return operations;
    }

    /**Start parsing and extracting all XML file contents in the same object model.
     *
     * @param in InputStream of the file to extract.
     * @return list of languages available in the file with contents.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public List<ConfigDCB> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespaces are turned off, so tags are matched by their plain local names and the
            // null namespace in every require call matches them.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, skipping any prolog or whitespace, so readLanguages can
            // require "dcbs" as the current event.
            parser.nextTag();
            return readLanguages(parser);
        } finally {
            // The stream is closed here even when parsing throws, so callers that pass a stream
            // must not reuse it afterwards.
            in.close();
        }
    }

    /**Parse XML file and add found languages to a list.
     *
     * @param parser XmlPullParser object with the XML contents.
     * @return list of all the languages with his contents found in XML file.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private List<ConfigDCB> readLanguages(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<ConfigDCB> dcbs = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "dcbs");
        // The loop stops at the first END_TAG it meets at this level, which is the closing "dcbs"
        // tag, because every nested element is consumed by readLanguage or skip before control
        // returns here.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the language
            if (name.equals("idioma")) {
                // Each "idioma" element replaces the whole list, so if the root holds several of
                // them only the last one survives. With no "idioma" element an empty list is
                // returned, not null.
                dcbs = readLanguage(parser);
            } else {
                skip(parser);
            }
        }
        return dcbs;
    }

    /** Parse each language found in the file looking for contents and add this contents to a list.
     * This function looks for the configured languages in the app.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return a {@link ConfigDCB} list with the contents of the file.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private List<ConfigDCB> readLanguage(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<ConfigDCB> dcbs = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "idioma");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("en")) {
                dcbs.add(readConfig(parser,"en"));
            } else if (name.equals("es")) {
                dcbs.add(readConfig(parser,"es"));
            } else {
                skip(parser);
            }
        }
        return dcbs;
    }

    /** Parse all the contents inside each configured language and add them into a {@link ConfigDCB} list.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @param lang selected language.
     * @return the {@link ConfigDCB}s of the selected language.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private ConfigDCB readConfig(XmlPullParser parser, String lang) throws XmlPullParserException, IOException {
        List<DCB> dcbs = new ArrayList<>();
        Hashtable<String,Command> commonCmd = new Hashtable<>();
            parser.require(XmlPullParser.START_TAG, ns, lang);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("dcb")) {
                    dcbs.add(readDCB(parser));
                } else if (name.equals(COMMON)) {
                    // A second "comunes" block replaces the first rather than merging with it.
                    // When the language has none, the empty table created above is kept, so
                    // ConfigDCB never receives null here.
                    commonCmd = readCommon(parser);
                } else {
                    skip(parser);
                }
            }
        return new ConfigDCB(dcbs, commonCmd);
    }

    /** Parse contents of common commands inside selected language.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return a hashtable list containing the common {@link Command}s
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Hashtable<String,Command> readCommon(XmlPullParser parser) throws XmlPullParserException, IOException {
        Hashtable<String,Command> commonCmd = new Hashtable<>();
        parser.require(XmlPullParser.START_TAG, ns, COMMON);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(COMMAND)) {
                Command cmd = readCommand(parser);
                // Commands are keyed by their description, so two commands with the same
                // description keep only the last one. A command with no "descripcion" tag has a
                // null description, and Hashtable.put throws NullPointerException for a null key.
                commonCmd.put(cmd.getDescription(), cmd);
            } else {
                skip(parser);
            }
        }
        return commonCmd;
    }

    /** Creates a DCB with his contents.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return an object of {@link DCB} containing the contents of the parser.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private DCB readDCB(XmlPullParser parser) throws XmlPullParserException, IOException {
        String model = "", path = "";
        // Stays null when the dcb has no "comandos" element, so DCB can receive a null command
        // table while model and path default to empty strings.
        Hashtable<String, Hashtable<String,Command>> cmdOperation = null;

        parser.require(XmlPullParser.START_TAG, ns, "dcb");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(MODEL)) {
                model = readModel(parser);
            } else if (name.equals(PATH)){
                path = readPath(parser);
            } else if (name.equals(COMMANDS)) {
                cmdOperation = readCommands(parser);
            } else {
                skip(parser);
            }
        }
        return new DCB(model, path, cmdOperation);
    }

    /** Reader for the model.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return the name of the model tag found in the XML.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readModel(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, MODEL);
        String model = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,MODEL);
        return model;
    }

    /** Reader for the path of dcb.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return the path of the model tag found in the XML.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readPath(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, PATH);
        String path = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,PATH);
        return path;
    }

    /** Reader tag contents.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return the contents of the tag below current tag.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An element with no text, such as an empty tag, yields "" and leaves the parser on its
        // END_TAG. When text is present, nextTag moves past it to the END_TAG. Either way the
        // caller's require(END_TAG) holds. An element containing a child tag instead of text
        // breaks that rule and makes the require fail.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /** Skipper of tag in the parser.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called while positioned on a START_TAG. Depth counts nested open tags, so the
        // whole subtree is consumed and the parser ends on the matching END_TAG. For example,
        // <a><b/></a> goes through depth 1, 2, 1, 0.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /** Reads a group of commands and adds each command to a list of specific type commands.
     *
     * @param parser  {@link XmlPullParser} object with the XML contents.
     * @return a hashtable list with hashtable {@link Command}s list for each group of commands found in the contents.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Hashtable<String, Hashtable<String,Command>> readCommands(XmlPullParser parser) throws XmlPullParserException, IOException {
        Hashtable<String, Hashtable<String,Command>> commands = new Hashtable<>();

        parser.require(XmlPullParser.START_TAG, ns,COMMANDS);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            Hashtable<String,Command> listCmd = new Hashtable<String, Command>();
            // Starts by looking for the kind of command list
            if (name.equals(CONFIGURATION)) {
                // Adds the configuration commands list to the configuration section
                listCmd = readConfigCmd(parser);
                // A repeated "configuracion" block replaces the earlier one under the same key
                // rather than merging with it.
                commands.put(CONFIGURATION, listCmd);
            } else if (name.equals(TESTING)) {
                // Adds the testing commands list to the testing section
                listCmd = readTestingCmd(parser);
                commands.put(TESTING, listCmd);
            } else {
                skip(parser);
            }
        }
        return commands;
    }

    /** Reads the XML contents of each command in the configuration group and creates a configuration {@link Command} for each command found.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return a hashtable {@link Command}s list with all the items in the configuration section.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Hashtable<String,Command> readConfigCmd(XmlPullParser parser) throws XmlPullParserException, IOException {
        Hashtable<String,Command> configCmd = new Hashtable<>();
        parser.require(XmlPullParser.START_TAG, ns, CONFIGURATION);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the command tag
            if (name.equals(COMMAND)) {
                Command cmd = readCommand(parser);
                configCmd.put(cmd.getDescription(), cmd);
            } else {
                skip(parser);
            }
        }
        return configCmd;
    }

    /** Reads the XML contents of each command in the testing group and creates a testing {@link Command} for each command found.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return a hashtable {@link Command}s list with all the items in the testing section.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Hashtable<String,Command> readTestingCmd(XmlPullParser parser) throws XmlPullParserException, IOException {
        Hashtable<String,Command> testingCmd = new Hashtable<>();
        parser.require(XmlPullParser.START_TAG, ns, TESTING);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the command tag
            if (name.equals(COMMAND)) {
                Command cmd = readCommand(parser);
                testingCmd.put(cmd.getDescription(), cmd);
            } else {
                skip(parser);
            }
        }
        return testingCmd;
    }

    /** Creates a {@link Command} object populated with the XML contents.
     *
     * @param parser {@link XmlPullParser} object with the XML contents.
     * @return {@link Command} object with the contents of the XML.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Command readCommand(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The description and operation stay null if their tags are missing, while protocol and
        // the confirmation message default to empty strings.
        String desc = null, cmd = null, protocol = "", confirmationMsg = "";
        int pos=0, permissions = -1;
        boolean confirmation = false;
        List<Parameter> listParam = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, COMMAND);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("descripcion")) {
                desc = readDescription(parser);
            } else if (name.equals("operacion")){
                cmd = readOperation(parser);
            } else if (name.equals("parametros")){
                // A repeated "parametros" block replaces the earlier list instead of appending to
                // it.
                listParam = readParams(parser);
            } else if (name.equals("permisos")){
                permissions = readPermissions(parser);
            } else if (name.equals("posicion")){
                pos = readPosition(parser);
            } else if (name.equals("protocolo")){
                protocol = readProtocol(parser);
            } else if (name.equals("confirmacion")){
                confirmation = readConfirmation(parser);
            } else if (name.equals("confirmacionMsg")){
                confirmationMsg = readConfirmationMsg(parser);
            } else {
                skip(parser);
            }
        }
        return new Command(desc, cmd, permissions, pos, listParam, protocol, confirmation, confirmationMsg);
    }

    private String readOperation(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "operacion");
        String operation = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"operacion");
        return operation;
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "descripcion");
        String description = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"descripcion");
        return description;
    }

    private int readPermissions(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "permisos");
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text, including
        // an empty tag. When the tag is absent, readCommand keeps its default of -1.
        int permissions = Integer.parseInt(readText(parser));
        parser.require(XmlPullParser.END_TAG, ns,"permisos");
        return permissions;
    }

    private int readPosition(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "posicion");
        // The same parsing rule applies here. When the tag is absent, the position defaults to 0.
        int pos = Integer.parseInt(readText(parser));
        parser.require(XmlPullParser.END_TAG, ns,"posicion");
        return pos;
    }

    private String readProtocol(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "protocolo");
        String protocol = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"protocolo");
        return protocol;
    }

    private boolean readConfirmation(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "confirmacion");
        String confirmation = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"confirmacion");
        // Only the text "true", in any letter case, gives true. Any other value, including empty
        // text, gives false.
        return Boolean.parseBoolean(confirmation);
    }

    private String readConfirmationMsg(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "confirmacionMsg");
        String confirmationMsg = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"confirmacionMsg");
        return confirmationMsg;
    }

    private List<Parameter> readParams(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Parameter> parameters = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "parametros");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the parameter tag
            if (name.equals("parametro")) {
                parameters.add(readParam(parser));
            } else {
                skip(parser);
            }
        }
        return parameters;
    }

    private Parameter readParam(XmlPullParser parser) throws XmlPullParserException, IOException {
        String paramName = null, paramType = null;
        List<SpinnerOptions> options = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "parametro");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("nombre")) {
                paramName = readParamName(parser);
            } else if (name.equals("tipoDato")){
                paramType = readParamType(parser);
            } else if (name.equals("opciones")){
                // Options default to an empty list, so a parameter without "opciones" never holds
                // null options.
                options = readParamOptions(parser);
            } else {
                skip(parser);
            }
        }
        return new Parameter(paramName, paramType, options);
    }

    private String readParamName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "nombre");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"nombre");
        return name;
    }

    private String readParamType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "tipoDato");
        String type = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"tipoDato");
        return type;
    }

    private List<SpinnerOptions> readParamOptions(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<SpinnerOptions> options = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "opciones");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the option tag
            if (name.equals("opcion")) {
                options.add(readOption(parser));
            } else {
                skip(parser);
            }
        }
        return options;
    }

    private SpinnerOptions readOption(XmlPullParser parser) throws IOException, XmlPullParserException {
        String nameOption = "", literal = "";
        parser.require(XmlPullParser.START_TAG, ns, "opcion");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Looks for the option name and literal tags
            if (name.equals("nombreOpcion")) {
                nameOption = readOptionName(parser);
            } else if (name.equals("literal")) {
                literal = readOptionLiteral(parser);
            } else {
                skip(parser);
            }
        }
        // After the loop the parser is already on the closing "opcion" tag, so this check only
        // confirms the element ended where expected.
        parser.require(XmlPullParser.END_TAG, ns,"opcion");
        return new SpinnerOptions(nameOption, literal);
    }

    private String readOptionName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "nombreOpcion");
        String opt = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"nombreOpcion");
        return opt;
    }

    private String readOptionLiteral(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "literal");
        String opt = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns,"literal");
        return opt;
    }
}

/*
 * Serializes a ResultIntervention into an XML string with Android's XmlSerializer.
 * genInterventionXml opens the document and root, writes the general data block, then writes one
 * dcb, one ldw and one totem block, filling the block that matches the device type and writing the
 * other two as empty element skeletons. Every helper appends to the same serializer in document
 * order and returns it, so the calls must run in the sequence shown, between the root's start and
 * end tags. The empty and filled variant of each block write the same element names in the same
 * order, so the output's shape is fixed whatever the device type.
 */
package com.galsalia.ddt.utils;

import android.util.Xml;

import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultCan;
import com.galsalia.ddt.model.intervention.ResultDcb;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.model.intervention.ResultLdw;
import com.galsalia.ddt.model.intervention.ResultTotem;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GeneratorXML {
    /**
     * Output builds up in memory in a StringWriter; an IOException from any helper propagates to
     * the caller and no partial string is returned.
     */
    public static String genInterventionXml(ResultIntervention info) throws IOException {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);

        // Declares UTF-8 encoding and standalone="yes" in the XML prolog.
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag("", "resultIntervencion");

        /* General Data */
        xmlSerializer = genGeneralDataXml(info, xmlSerializer);

        // Device type matching is exact: only "DCB" and "LDW" pick their own blocks, and any other
        // value is treated as a totem, so "dcb" in lower case yields empty dcb and ldw blocks plus
        // a totem block filled from getResultTotem.
        if(info.getCommonData().getTypeDevice().equals("DCB")) {
            xmlSerializer = genDcbXml(info, xmlSerializer);
            xmlSerializer = genEmptyLdwXml(xmlSerializer);
            xmlSerializer = genEmptyTotemXml(xmlSerializer);
        } else if(info.getCommonData().getTypeDevice().equals("LDW")) {
            xmlSerializer = genEmptyDcbXml(xmlSerializer);
            xmlSerializer = genLdwXml(info, xmlSerializer);
            xmlSerializer = genEmptyTotemXml(xmlSerializer);
        } else {
            xmlSerializer = genEmptyDcbXml(xmlSerializer);
            xmlSerializer = genEmptyLdwXml(xmlSerializer);
            xmlSerializer = genTotemXml(info, xmlSerializer);
        }

        // Every helper closes each tag it opens, so this end tag matches the root opened above.
        xmlSerializer.endTag("", "resultIntervencion");
        xmlSerializer.endDocument();

        // endDocument closes any tags still open and flushes the serializer, so the writer has to
        // be read only after it.
        return writer.toString();
    }

    /**
     * Writes datosGenerales in a fixed order; only the fields wrapped in orEmpty get null
     * replaced, and the others are written as their getters return them.
     */
    public static XmlSerializer genGeneralDataXml(ResultIntervention info,
            XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "datosGenerales");

        CommonData cd = info.getCommonData();

        xmlSerializer.startTag("", "tipoEquipo");
        xmlSerializer.text(cd.getTypeDevice());
        xmlSerializer.endTag("", "tipoEquipo");

        xmlSerializer.startTag("", "numeroSerie");
        xmlSerializer.text(cd.getSerialNumber());
        xmlSerializer.endTag("", "numeroSerie");

        xmlSerializer.startTag("", "versionSoftware");
        xmlSerializer.text(orEmpty(cd.getSoftwareVersion()));
        xmlSerializer.endTag("", "versionSoftware");

        xmlSerializer.startTag("", "numeroObra");
        xmlSerializer.text(orEmpty(cd.getManufactureNumber()));
        xmlSerializer.endTag("", "numeroObra");

        xmlSerializer.startTag("", "numeroBus");
        xmlSerializer.text(orEmpty(cd.getBusNumber()));
        xmlSerializer.endTag("", "numeroBus");

        xmlSerializer.startTag("", "nombreOperador");
        xmlSerializer.text(cd.getOperatorName());
        xmlSerializer.endTag("", "nombreOperador");

        xmlSerializer.startTag("", "lugarIntervencion");
        xmlSerializer.text(cd.getInterventionPlace());
        xmlSerializer.endTag("", "lugarIntervencion");

        xmlSerializer.startTag("", "cliente");
        xmlSerializer.text(cd.getClient());
        xmlSerializer.endTag("", "cliente");

        xmlSerializer.startTag("", "modeloBus");
        xmlSerializer.text(orEmpty(cd.getBusModel()));
        xmlSerializer.endTag("", "modeloBus");

        xmlSerializer.startTag("", "modeloChasis");
        xmlSerializer.text(orEmpty(cd.getChassisModel()));
        xmlSerializer.endTag("", "modeloChasis");

        xmlSerializer.startTag("", "matricula");
        xmlSerializer.text(orEmpty(cd.getNumberPlate()));
        xmlSerializer.endTag("", "matricula");

        xmlSerializer.startTag("", "fechaIntervencion");
        xmlSerializer.text(cd.getInterventionDate());
        xmlSerializer.endTag("", "fechaIntervencion");

        xmlSerializer.startTag("", "horaIntervencion");
        xmlSerializer.text(cd.getInterventionHour());
        xmlSerializer.endTag("", "horaIntervencion");

        xmlSerializer.startTag("", "comentariosIntervencion");
        xmlSerializer.text(cd.getTestComments());
        xmlSerializer.endTag("", "comentariosIntervencion");

        xmlSerializer.endTag("", "datosGenerales");

        return xmlSerializer;
    }

    /** A Totem sets no software version, work, bus or plate data: those are written empty. */
    private static String orEmpty(String value) {
        // A null becomes an empty string, so the element is still written, only with no text;
        // non-null values pass through unchanged.
        return value == null ? "" : value;
    }

    /**
     * Empty dcb skeleton for LDW and totem devices; its elements match genDcbXml's combined output
     * in name, nesting and order.
     */
    public static XmlSerializer genEmptyDcbXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "resultDcb");

        xmlSerializer.startTag("", "modoTrabajo");
        xmlSerializer.endTag("", "modoTrabajo");

        xmlSerializer.startTag("", "luces");
        xmlSerializer.endTag("", "luces");

        xmlSerializer.startTag("", "pulsador");
        xmlSerializer.endTag("", "pulsador");

        xmlSerializer.startTag("", "vibracionIzquierdo");
        xmlSerializer.endTag("", "vibracionIzquierdo");

        xmlSerializer.startTag("", "vibracionDerecho");
        xmlSerializer.endTag("", "vibracionDerecho");

        xmlSerializer.startTag("", "camara");
        xmlSerializer.endTag("", "camara");

        // can nests the five CAN readings, as in genDcbiPanelXml and genDcbEmptyiPanelXml.
        xmlSerializer.startTag("", "can");

        xmlSerializer.startTag("", "velocidad");
        xmlSerializer.endTag("", "velocidad");

        xmlSerializer.startTag("", "consumoInst");
        xmlSerializer.endTag("", "consumoInst");

        xmlSerializer.startTag("", "consumoAcum");
        xmlSerializer.endTag("", "consumoAcum");

        xmlSerializer.startTag("", "rpm");
        xmlSerializer.endTag("", "rpm");

        xmlSerializer.startTag("", "odometro");
        xmlSerializer.endTag("", "odometro");

        xmlSerializer.endTag("", "can");

        xmlSerializer.startTag("", "gps");
        xmlSerializer.endTag("", "gps");

        xmlSerializer.startTag("", "conectividad");
        xmlSerializer.endTag("", "conectividad");

        xmlSerializer.startTag("", "idSim");
        xmlSerializer.endTag("", "idSim");

        xmlSerializer.endTag("", "resultDcb");
        return xmlSerializer;
    }

    /**
     * The working mode is always written first, and it then decides between the filled and empty
     * version of two element groups; neither group has a wrapper of its own, so their elements
     * land directly inside resultDcb.
     */
    public static XmlSerializer genDcbXml(ResultIntervention info,
            XmlSerializer xmlSerializer) throws IOException {
        ResultDcb rDcb = info.getResultDcb();
        // The calls must stay in this order because they write straight to the shared output.

        xmlSerializer.startTag("", "resultDcb");

        xmlSerializer.startTag("", "modoTrabajo");
        xmlSerializer.text(Integer.toString(rDcb.getWorkingMode()));
        xmlSerializer.endTag("", "modoTrabajo");

        // Modes 1, 5 and 6 fill the lights, button, vibration and camera elements; for example
        // mode 3 gets them empty.
        if(rDcb.getWorkingMode() == 1 || rDcb.getWorkingMode() == 6
                || rDcb.getWorkingMode() == 5) {
            xmlSerializer = genDcbFatigaXml(rDcb, xmlSerializer);
        } else {
            xmlSerializer = genDcbEmptyFatigaXml(xmlSerializer);
        }

        // Modes 2, 3 and 5 fill the CAN, gps, connectivity and SIM elements, so mode 5 fills both
        // groups, mode 1 only the first, and a mode outside 1, 2, 3, 5 and 6, such as 4, leaves
        // both groups empty.
        if(rDcb.getWorkingMode() == 2 || rDcb.getWorkingMode() ==3
                || rDcb.getWorkingMode() == 5) {
            xmlSerializer = genDcbiPanelXml(rDcb, xmlSerializer);
        } else {
            xmlSerializer = genDcbEmptyiPanelXml(xmlSerializer);
        }

        xmlSerializer.endTag("", "resultDcb");

        return xmlSerializer;
    }

    /**
     * Five booleans are written as the text true or false through String.valueOf; no tag is opened
     * around them, so the caller must already be inside resultDcb.
     */
    public static XmlSerializer genDcbFatigaXml(ResultDcb rDcb, XmlSerializer xmlSerializer)
            throws IOException {
        xmlSerializer.startTag("", "luces");
        xmlSerializer.text(String.valueOf(rDcb.isLights()));
        xmlSerializer.endTag("", "luces");

        xmlSerializer.startTag("", "pulsador");
        xmlSerializer.text(String.valueOf(rDcb.isButton()));
        xmlSerializer.endTag("", "pulsador");

        xmlSerializer.startTag("", "vibracionIzquierdo");
        xmlSerializer.text(String.valueOf(rDcb.isLeftVibration()));
        xmlSerializer.endTag("", "vibracionIzquierdo");

        xmlSerializer.startTag("", "vibracionDerecho");
        xmlSerializer.text(String.valueOf(rDcb.isRightVibration()));
        xmlSerializer.endTag("", "vibracionDerecho");

        xmlSerializer.startTag("", "camara");
        xmlSerializer.text(String.valueOf(rDcb.isCamera()));
        xmlSerializer.endTag("", "camara");

        return xmlSerializer;
    }

    /**
     * Writes the same five elements as genDcbFatigaXml with no text, so resultDcb keeps one layout
     * when this group does not apply.
     */
    public static XmlSerializer genDcbEmptyFatigaXml(XmlSerializer xmlSerializer)
            throws IOException {
        xmlSerializer.startTag("", "luces");
        xmlSerializer.endTag("", "luces");

        xmlSerializer.startTag("", "pulsador");
        xmlSerializer.endTag("", "pulsador");

        xmlSerializer.startTag("", "vibracionIzquierdo");
        xmlSerializer.endTag("", "vibracionIzquierdo");

        xmlSerializer.startTag("", "vibracionDerecho");
        xmlSerializer.endTag("", "vibracionDerecho");

        xmlSerializer.startTag("", "camara");
        xmlSerializer.endTag("", "camara");
        return xmlSerializer;
    }

    /**
     * CAN flags come from the DCB's ResultCan and go inside can; gps, conectividad and idSim
     * follow after can closes, as siblings of it.
     */
    public static XmlSerializer genDcbiPanelXml(ResultDcb rDcb, XmlSerializer xmlSerializer)
            throws IOException {
        ResultCan can = rDcb.getResultCan();
        xmlSerializer.startTag("", "can");

        xmlSerializer.startTag("", "velocidad");
        xmlSerializer.text(String.valueOf(can.isSpeed()));
        xmlSerializer.endTag("", "velocidad");

        xmlSerializer.startTag("", "consumoInst");
        xmlSerializer.text(String.valueOf(can.isInstFuelCons()));
        xmlSerializer.endTag("", "consumoInst");

        xmlSerializer.startTag("", "consumoAcum");
        xmlSerializer.text(String.valueOf(can.isAvgFuelCons()));
        xmlSerializer.endTag("", "consumoAcum");

        xmlSerializer.startTag("", "rpm");
        xmlSerializer.text(String.valueOf(can.isRpm()));
        xmlSerializer.endTag("", "rpm");

        xmlSerializer.startTag("", "odometro");
        xmlSerializer.text(String.valueOf(can.isOdometer()));
        xmlSerializer.endTag("", "odometro");

        xmlSerializer.endTag("", "can");

        xmlSerializer.startTag("", "gps");
        xmlSerializer.text(String.valueOf(rDcb.isGps()));
        xmlSerializer.endTag("", "gps");

        xmlSerializer.startTag("", "conectividad");
        xmlSerializer.text(String.valueOf(rDcb.isConnectivity()));
        xmlSerializer.endTag("", "conectividad");

        xmlSerializer.startTag("", "idSim");
        // idSim is the only value in this group written as returned rather than converted from a
        // boolean.
        xmlSerializer.text(rDcb.getIdSim());
        xmlSerializer.endTag("", "idSim");

        return xmlSerializer;
    }

    /**
     * Text-free counterpart of genDcbiPanelXml with the same nesting: can with five children, then
     * gps, conectividad and idSim.
     */
    public static XmlSerializer genDcbEmptyiPanelXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "can");

        xmlSerializer.startTag("", "velocidad");
        xmlSerializer.endTag("", "velocidad");

        xmlSerializer.startTag("", "consumoInst");
        xmlSerializer.endTag("", "consumoInst");

        xmlSerializer.startTag("", "consumoAcum");
        xmlSerializer.endTag("", "consumoAcum");

        xmlSerializer.startTag("", "rpm");
        xmlSerializer.endTag("", "rpm");

        xmlSerializer.startTag("", "odometro");
        xmlSerializer.endTag("", "odometro");

        xmlSerializer.endTag("", "can");

        xmlSerializer.startTag("", "gps");
        xmlSerializer.endTag("", "gps");

        xmlSerializer.startTag("", "conectividad");
        xmlSerializer.endTag("", "conectividad");

        xmlSerializer.startTag("", "idSim");
        xmlSerializer.endTag("", "idSim");

        return xmlSerializer;
    }

    /**
     * Empty ldw skeleton written for DCB and totem devices; element names and order match
     * genLdwXml.
     */
    public static XmlSerializer genEmptyLdwXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "resultLdw");

        xmlSerializer.startTag("", "modoInstalacion");
        xmlSerializer.endTag("", "modoInstalacion");

        xmlSerializer.startTag("", "tipoChasis");
        xmlSerializer.endTag("", "tipoChasis");

        xmlSerializer.startTag("", "intermitenteIzquierdo");
        xmlSerializer.endTag("", "intermitenteIzquierdo");

        xmlSerializer.startTag("", "intermitenteDerecho");
        xmlSerializer.endTag("", "intermitenteDerecho");

        xmlSerializer.startTag("", "vibracionIzquierdo");
        xmlSerializer.endTag("", "vibracionIzquierdo");

        xmlSerializer.startTag("", "vibracionDerecho");
        xmlSerializer.endTag("", "vibracionDerecho");

        xmlSerializer.startTag("", "pulsador");
        xmlSerializer.endTag("", "pulsador");

        xmlSerializer.startTag("", "calibracion");
        xmlSerializer.endTag("", "calibracion");

        xmlSerializer.startTag("", "velocidad");
        xmlSerializer.endTag("", "velocidad");

        xmlSerializer.startTag("", "radar");
        xmlSerializer.endTag("", "radar");

        xmlSerializer.endTag("", "resultLdw");
        return xmlSerializer;
    }

    /**
     * Installation mode and chassis type are written as the strings returned; the remaining eight
     * elements are booleans converted with String.valueOf.
     */
    public static XmlSerializer genLdwXml(ResultIntervention info,
            XmlSerializer xmlSerializer) throws IOException {
        ResultLdw rLdw = info.getResultLdw();

        xmlSerializer.startTag("", "resultLdw");

        xmlSerializer.startTag("", "modoInstalacion");
        xmlSerializer.text(rLdw.getInstallationMode());
        xmlSerializer.endTag("", "modoInstalacion");

        xmlSerializer.startTag("", "tipoChasis");
        xmlSerializer.text(rLdw.getTypeChassis());
        xmlSerializer.endTag("", "tipoChasis");

        xmlSerializer.startTag("", "intermitenteIzquierdo");
        xmlSerializer.text(String.valueOf(rLdw.isLeftBlinker()));
        xmlSerializer.endTag("", "intermitenteIzquierdo");

        xmlSerializer.startTag("", "intermitenteDerecho");
        xmlSerializer.text(String.valueOf(rLdw.isRightBlinker()));
        xmlSerializer.endTag("", "intermitenteDerecho");

        xmlSerializer.startTag("", "vibracionIzquierdo");
        xmlSerializer.text(String.valueOf(rLdw.isLeftVibration()));
        xmlSerializer.endTag("", "vibracionIzquierdo");

        xmlSerializer.startTag("", "vibracionDerecho");
        xmlSerializer.text(String.valueOf(rLdw.isRightVibration()));
        xmlSerializer.endTag("", "vibracionDerecho");

        xmlSerializer.startTag("", "pulsador");
        xmlSerializer.text(String.valueOf(rLdw.isButton()));
        xmlSerializer.endTag("", "pulsador");

        xmlSerializer.startTag("", "calibracion");
        xmlSerializer.text(String.valueOf(rLdw.isCalibration()));
        xmlSerializer.endTag("", "calibracion");

        xmlSerializer.startTag("", "velocidad");
        xmlSerializer.text(String.valueOf(rLdw.isSpeed()));
        xmlSerializer.endTag("", "velocidad");

        xmlSerializer.startTag("", "radar");
        xmlSerializer.text(String.valueOf(rLdw.isRadar()));
        xmlSerializer.endTag("", "radar");

        xmlSerializer.endTag("", "resultLdw");
        return xmlSerializer;
    }

    /**
     * Empty totem skeleton written for DCB and LDW devices, with the same four elements as
     * genTotemXml.
     */
    public static XmlSerializer genEmptyTotemXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "resultTotem");

        xmlSerializer.startTag("", "idTotem");
        xmlSerializer.endTag("", "idTotem");

        xmlSerializer.startTag("", "conectividad");
        xmlSerializer.endTag("", "conectividad");

        xmlSerializer.startTag("", "temperatura");
        xmlSerializer.endTag("", "temperatura");

        xmlSerializer.startTag("", "ventilador");
        xmlSerializer.endTag("", "ventilador");

        xmlSerializer.endTag("", "resultTotem");
        return xmlSerializer;
    }

    /**
     * Reached for every device type other than DCB and LDW; the totem id is written as returned
     * and the three checks as true or false.
     */
    public static XmlSerializer genTotemXml(ResultIntervention info, XmlSerializer xmlSerializer) throws IOException {
        ResultTotem rTotem = info.getResultTotem();

        xmlSerializer.startTag("", "resultTotem");

        xmlSerializer.startTag("", "idTotem");
        xmlSerializer.text(rTotem.getIdTotem());
        xmlSerializer.endTag("", "idTotem");

        // conectividad also occurs inside resultDcb; only the parent element tells the two apart.
        xmlSerializer.startTag("", "conectividad");
        xmlSerializer.text(String.valueOf(rTotem.isConnectivity()));
        xmlSerializer.endTag("", "conectividad");

        xmlSerializer.startTag("", "temperatura");
        xmlSerializer.text(String.valueOf(rTotem.isTemperature()));
        xmlSerializer.endTag("", "temperatura");

        xmlSerializer.startTag("", "ventilador");
        xmlSerializer.text(String.valueOf(rTotem.isFan()));
        xmlSerializer.endTag("", "ventilador");

        xmlSerializer.endTag("", "resultTotem");
        return xmlSerializer;
    }
}

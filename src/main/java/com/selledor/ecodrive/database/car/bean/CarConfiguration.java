/*
 * Holds one vehicle's configuration as a flat, mutable record of identifiers, text labels, numeric
 * coefficients and strings holding curve data, for the ecodrive car database layer. Every value is
 * a boxed Integer, Double or String, so any field may be null until something assigns it. Most
 * fields are public and can be written either directly or through their setters, since both reach
 * the same storage. Nothing in the class computes, validates or ties fields together. The class
 * also takes part in Android's Parcelable contract.
 */
package com.selledor.ecodrive.database.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Callers may read and write fields directly or use the matching get and set methods, which add no
 * checks or copying. Only coefConsumiEcodrive and CO2Misto are private, so code outside the class
 * must use their accessors.
 */
public class CarConfiguration implements Parcelable{

    /**
     * Boxed Integer, so a freshly built instance reports null here, not 0. Unboxing it into an int
     * before a setter runs throws a NullPointerException.
     */
    public Integer IdVettura;

    public String veicolo;
    public String professional;
    public String cambio;
    public String motorizzazione;
    /**
     * Held independently of the fuel string further down; no code in this class keeps the two
     * consistent, so callers that set one must decide whether to set the other.
     */
    public Integer fuelType;

    public String tipologiaCambio;

    public Double B0;
    public Double B1;
    public Double B2;
    public Double cilindrata;
    /**
     * Private, unlike its neighbours, so the only ways in and out are getCoefConsumiEcodrive and
     * setCoefConsumiEcodrive.
     */
    private Double coefConsumiEcodrive;

    public Double I;
    public Double II;
    public Double III;
    public Double IV;
    public Double V;
    public Double VI;

    public Integer RPMMin;
    /**
     * Also private; use getCO2Misto and setCO2Misto. It is an Integer rather than a Double like
     * most numeric fields here, so fractional values cannot be stored.
     */
    private Integer CO2Misto;

    public Double pesoTotaleAVuoto ;
    public Double RF ;
    public Double coefSlittamentoRuote ;
    public Double coefResAereodinamica ;
    public Double areaFrontale ;
    public String carrozzeria ;
    public Double densitaCombustibile ;
    public Double densitaAria;
    /**
     * An Integer while the nearby numeric fields are Double, so arithmetic mixing them needs a
     * null check on each side before unboxing.
     */
    public Integer potereCalorifero;





    public Double rendimento ;

    /**
     * Integer, unlike the Double mass and inertia fields around it.
     */
    public Integer circonfRotolomento ;
    public Double momentoInerziaRuote ;
    public Double momentoInerziaMotore;
    public Double massaAsseAnt ;
    public Double massaAssePost;
    public Double forzaResFreni;
    public Double T0;
    public 	Double T1;
    public String stopAndStart;
    public String RST;
    public String tagliaPneuOmologazione;
    public Double consumoAlMinuto ;

    /**
     * These three are Integer, while the other coefficient fields are Double, so values with a
     * fractional part cannot be kept here.
     */
    public Integer cdwAnalogF0;
    public Integer cdwAnalogF1;
    public Integer cdwAnalogF2;


    /**
     * These three strings, and the two curve strings below, are stored exactly as given. No
     * parsing, splitting or length checks happen in this class, so whatever format they use is
     * enforced only by the code that writes and reads them.
     */
    public String pianoQuotatoMotPotenza;
    public String pianoQuotatoMotRPM;
    public String pianoQuotatoMotConsumo;
    public String curvaPotenzaPot;
    public String curvaPotenzaRPM;

    public String fuel;
    public String noteVersione;

    /**
     * Getters return the stored reference as is, including null, so callers must handle an unset
     * field.
     */
    public Integer getIdVettura() {
        return IdVettura;
    }

    public String getVeicolo() {
        return veicolo;
    }



    public String getProfessional() {
        return professional;
    }


    public String getCambio() {
        return cambio;
    }



    public String getMotorizzazione() {
        return motorizzazione;
    }



    public Integer getFuelType() {
        return fuelType;
    }

    public String getTipologiaCambio() {
        return tipologiaCambio;
    }



    public Double getB0() {
        return B0;
    }



    public Double getB1() {
        return B1;
    }

    public Double getB2() {
        return B2;
    }





    public Double getCilindrata() {
        return cilindrata;
    }



    /**
     * The only read path for the private coefficient field.
     */
    public Double getCoefConsumiEcodrive() {
        return coefConsumiEcodrive;
    }



    public Integer getRPMMin() {
        return RPMMin;
    }



    /**
     * Returns the private Integer; null means it was never set.
     */
    public Integer getCO2Misto() {
        return CO2Misto;
    }



    public Double getPesoTotaleAVuoto() {
        return pesoTotaleAVuoto;
    }



    public Double getRF() {
        return RF;
    }



    public Double getCoefSlittamentoRuote() {
        return coefSlittamentoRuote;
    }



    public Double getCoefResAereodinamica() {
        return coefResAereodinamica;
    }



    public Double getAreaFrontale() {
        return areaFrontale;
    }



    public String getCarrozzeria() {
        return carrozzeria;
    }



    public Double getDensitaCombustibile() {
        return densitaCombustibile;
    }



    public Integer getPotereCalorifero() {
        return potereCalorifero;
    }



    public Double getRendimento() {
        return rendimento;
    }



    public Integer getCirconfRotolomento() {
        return circonfRotolomento;
    }



    public Double getMomentoInerziaRuote() {
        return momentoInerziaRuote;
    }



    public Double getMomentoInerziaMotore() {
        return momentoInerziaMotore;
    }



    public Double getMassaAsseAnt() {
        return massaAsseAnt;
    }



    public Double getMassaAssePost() {
        return massaAssePost;
    }



    public Double getForzaResFreni() {
        return forzaResFreni;
    }



    public Double getT0() {
        return T0;
    }



    public Double getT1() {
        return T1;
    }



    public String getStopAndStart() {
        return stopAndStart;
    }



    public String getRST() {
        return RST;
    }



    public String getTagliaPneuOmologazione() {
        return tagliaPneuOmologazione;
    }



    public Double getConsumoAlMinuto() {
        return consumoAlMinuto;
    }



    public Double getI() {
        return I;
    }



    public Double getII() {
        return II;
    }



    public Double getIII() {
        return III;
    }



    public Double getIV() {
        return IV;
    }



    public Double getV() {
        return V;
    }



    public Double getVI() {
        return VI;
    }



    public Double getDensitaAria() {
        return densitaAria;
    }



    public String getPianoQuotatoMotPotenza() {
        return pianoQuotatoMotPotenza;
    }



    public String getPianoQuotatoMotRPM() {
        return pianoQuotatoMotRPM;
    }



    public String getPianoQuotatoMotConsumo() {
        return pianoQuotatoMotConsumo;
    }



    public String getFuel() {
        return fuel;
    }

    public String getNoteVersione() {
        return noteVersione;
    }

    public Integer getCdwAnalogF0() {
        return cdwAnalogF0;
    }

    public Integer getCdwAnalogF1() {
        return cdwAnalogF1;
    }

    public Integer getCdwAnalogF2() {
        return cdwAnalogF2;
    }


    public String getCurvaPotenzaPot() {
        return curvaPotenzaPot;
    }

    public String getCurvaPotenzaRPM() {
        return curvaPotenzaRPM;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment reaches the field without needing this. The other setters whose fields start with
     * a capital follow the same pattern.
     */
    public void setIdVettura(Integer idVettura) {
        IdVettura = idVettura;
    }

    public void setVeicolo(String veicolo) {
        this.veicolo = veicolo;
    }



    public void setProfessional(String professional) {
        this.professional = professional;
    }





    public void setCambio(String cambio) {
        this.cambio = cambio;
    }



    public void setMotorizzazione(String motorizzazione) {
        this.motorizzazione = motorizzazione;
    }



    public void setFuelType(Integer fuelType) {
        this.fuelType = fuelType;
    }

    public void setTipologiaCambio(String tipologiaCambio) {
        this.tipologiaCambio = tipologiaCambio;
    }



    public void setB0(Double b0) {
        B0 = b0;
    }



    public void setB1(Double b1) {
        B1 = b1;
    }

    public void setB2(Double b2) {
        B2 = b2;
    }



    public void setCilindrata(Double cilindrata) {
        this.cilindrata = cilindrata;
    }



    /**
     * The only write path for the private coefficient field. Passing null clears it.
     */
    public void setCoefConsumiEcodrive(Double coefConsumiEcodrive) {
        this.coefConsumiEcodrive = coefConsumiEcodrive;
    }



    public void setRPMMin(Integer rPMMin) {
        RPMMin = rPMMin;
    }



    /**
     * Writes the private field. No range check happens, so negative or null values are stored as
     * given.
     */
    public void setCO2Misto(Integer cO2Misto) {
        CO2Misto = cO2Misto;
    }



    public void setPesoTotaleAVuoto(Double pesoTotaleAVuoto) {
        this.pesoTotaleAVuoto = pesoTotaleAVuoto;
    }



    public void setRF(Double rF) {
        RF = rF;
    }



    public void setCoefSlittamentoRuote(Double coefSlittamentoRuote) {
        this.coefSlittamentoRuote = coefSlittamentoRuote;
    }



    public void setCoefResAereodinamica(Double coefResAereodinamica) {
        this.coefResAereodinamica = coefResAereodinamica;
    }



    public void setAreaFrontale(Double areaFrontale) {
        this.areaFrontale = areaFrontale;
    }



    public void setCarrozzeria(String carrozzeria) {
        this.carrozzeria = carrozzeria;
    }



    public void setDensitaCombustibile(Double densitaCombustibile) {
        this.densitaCombustibile = densitaCombustibile;
    }



    public void setPotereCalorifero(Integer potereCalorifero) {
        this.potereCalorifero = potereCalorifero;
    }



    public void setRendimento(Double rendimento) {
        this.rendimento = rendimento;
    }



    public void setCirconfRotolomento(Integer circonfRotolomento) {
        this.circonfRotolomento = circonfRotolomento;
    }



    public void setMomentoInerziaRuote(Double momentoInerziaRuote) {
        this.momentoInerziaRuote = momentoInerziaRuote;
    }



    public void setMomentoInerziaMotore(Double momentoInerziaMotore) {
        this.momentoInerziaMotore = momentoInerziaMotore;
    }



    public void setMassaAsseAnt(Double massaAsseAnt) {
        this.massaAsseAnt = massaAsseAnt;
    }



    public void setMassaAssePost(Double massaAssePost) {
        this.massaAssePost = massaAssePost;
    }



    public void setForzaResFreni(Double forzaResFreni) {
        this.forzaResFreni = forzaResFreni;
    }



    public void setT0(Double t0) {
        T0 = t0;
    }



    public void setT1(Double t1) {
        T1 = t1;
    }



    public void setStopAndStart(String stopAndStart) {
        this.stopAndStart = stopAndStart;
    }



    public void setRST(String rST) {
        RST = rST;
    }



    public void setTagliaPneuOmologazione(String tagliaPneuOmologazione) {
        this.tagliaPneuOmologazione = tagliaPneuOmologazione;
    }



    public void setConsumoAlMinuto(Double consumoAlMinuto) {
        this.consumoAlMinuto = consumoAlMinuto;
    }



    public void setI(Double i) {
        I = i;
    }



    public void setII(Double ii) {
        II = ii;
    }



    public void setIII(Double iii) {
        III = iii;
    }



    public void setIV(Double iv) {
        IV = iv;
    }



    public void setV(Double v) {
        V = v;
    }



    public void setVI(Double vi) {
        VI = vi;
    }



    public void setDensitaAria(Double densitaAria) {
        this.densitaAria = densitaAria;
    }



    /**
     * Stored verbatim; an empty or malformed string is kept without complaint.
     */
    public void setPianoQuotatoMotPotenza(String pianoQuotatoMotPotenza) {
        this.pianoQuotatoMotPotenza = pianoQuotatoMotPotenza;
    }



    public void setPianoQuotatoMotRPM(String pianoQuotatoMotRPM) {
        this.pianoQuotatoMotRPM = pianoQuotatoMotRPM;
    }



    public void setPianoQuotatoMotConsumo(String pianoQuotatoMotConsumo) {
        this.pianoQuotatoMotConsumo = pianoQuotatoMotConsumo;
    }



    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setNoteVersione(String noteVersione) {
        this.noteVersione = noteVersione;
    }

    public void setCdwAnalogF0(Integer cdwAnalogF0) {
        this.cdwAnalogF0 = cdwAnalogF0;
    }

    public void setCdwAnalogF1(Integer cdwAnalogF1) {
        this.cdwAnalogF1 = cdwAnalogF1;
    }

    public void setCdwAnalogF2(Integer cdwAnalogF2) {
        this.cdwAnalogF2 = cdwAnalogF2;
    }



    /**
     * Like the engine-map strings, both curve strings are kept verbatim. Nothing here checks that
     * the power and RPM strings describe the same number of points.
     */
    public void setCurvaPotenzaPot(String curvaPotenzaPot) {
        this.curvaPotenzaPot = curvaPotenzaPot;
    }

    public void setCurvaPotenzaRPM(String curvaPotenzaRPM) {
        this.curvaPotenzaRPM = curvaPotenzaRPM;
    }

    /**
     * Returning 0 declares that the parcelled form contains no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }



}

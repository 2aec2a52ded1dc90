/*
 * Represents a user account as a bean that XStream maps to XML. A field with @XStreamAlias uses
 * the given element name, a field with @XStreamOmitField is skipped, and an unannotated field
 * keeps its own name. Besides accessors, it stores login and workspace together in one string
 * joined by a dot and splits them again at the last dot. It also builds a one-line address from
 * the address fields. The custom fields, address, last coordinates, tokens and login flags are
 * omitted and never reach the XML form.
 */
package com.cyvavik.umovandroid.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.type.PasswordValidation;

/**
 * The SuppressWarnings annotations only silence IDE inspections and have no runtime effect. The
 * class alias makes XStream name the root element agent.
 */
@SuppressWarnings("JavaDoc")
@XStreamAlias("agent")
public class Agent extends BaseEntity implements AutoIncrementIndex, Cloneable{

    /**
     * Values intended for loginMode. A new instance has loginMode 0, which equals
     * LOGIN_MODE_DEFAULT, and setLoginMode does not check a value against these two.
     */
    public final static int LOGIN_MODE_DEFAULT = 0, LOGIN_MODE_FACEBOOK = 1;

    /**
     * The XML element is named id while the Java field is centralId. Changing the alias changes
     * the XML format; renaming the field alone does not.
     */
    @XStreamAlias("id")
    private Long centralId;

    /**
     * Omitted from XML, unlike centralId, so it holds only what is set locally and is null
     * otherwise.
     */
    @XStreamOmitField
    private Long centralClientId;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("name")
    private String name;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("login")
    private String login = "";

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("mobileUser")
    private boolean mobileUser;

    /**
     * The role flags and the role string below use aliases equal to their field names, so their
     * element names stay fixed even if the fields are renamed.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("centerwebUser")
    private boolean centerwebUser;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("centerwebUserRole")
    private String centerwebUserRole;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("biUser")
    private boolean biUser;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("phone")
    private String phone;

    /**
     * Mapped to the element observation, not enterprise, so getEnterprise returns whatever that
     * element carried.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("observation")
    private String enterprise;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("alternativeIdentifier")
    private String alternativeIdentifier;

    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("email")
    private String email;

    /**
     * The ten custom fields start as empty strings on a new instance and are omitted from XML, so
     * they only hold values set through their setters.
     */
    @XStreamOmitField
    private String customField1 = "";

    @XStreamOmitField
    private String customField2 = "";

    @XStreamOmitField
    private String customField3 = "";

    @XStreamOmitField
    private String customField4 = "";

    @XStreamOmitField
    private String customField5 = "";

    @XStreamOmitField
    private String customField6 = "";

    @XStreamOmitField
    private String customField7 = "";

    @XStreamOmitField
    private String customField8 = "";

    @XStreamOmitField
    private String customField9 = "";

    @XStreamOmitField
    private String customField10 = "";

    /**
     * appVersion is omitted from XML, so it is only a local value.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamOmitField
    private String appVersion;

    /**
     * The password is written to and read from XML under the element password, whereas token and
     * jwtToken are omitted.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("password")
    private String password;

    /**
     * Omitted from XML, and LETTERS_OR_NUMBERS on an instance created with new.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamOmitField
    private PasswordValidation passwordValidation = PasswordValidation.LETTERS_OR_NUMBERS;

    /**
     * The Java name is memorizePassword but the XML element is memorizePasswordMobile.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("memorizePasswordMobile")
    private boolean memorizePassword;

    /**
     * Stored in XML under lastSituation, and false on a new instance.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamAlias("lastSituation")
    private boolean activeToWork = false;

    /**
     * lastDateSituation, lastHourSituation, urlImageAgent, the three cellphone fields and idiom
     * have no annotation, so XStream writes them under their field names.
     */
    private String lastDateSituation;

    private String lastHourSituation;

    private String urlImageAgent;

    private String cellphoneIDD;

    private String cellphoneDDD;

    private String cellphone;

    @XStreamOmitField
    private String token;

    private Idiom idiom;

    /**
     * ddd and idd map to phoneStd and phoneIdd. They are separate from cellphoneDDD and
     * cellphoneIDD, which keep their own names.
     */
    @XStreamAlias("phoneStd")
    private String ddd;

    @XStreamAlias("phoneIdd")
    private String idd;

    /**
     * Local flags omitted from XML and false until set.
     */
    @XStreamOmitField
    private boolean linkedWithFacebook;

    @XStreamOmitField
    private boolean captureGPSByHighAccuracy;
    /**
     * Não persiste.
     */
    @XStreamOmitField
    private LoginType loginType = LoginType.UNKNOW;

    /**
     * Omitted from XML, and false on a new instance.
     */
    @SuppressWarnings("CanBeFinal")
    @XStreamOmitField
    private boolean visitor;

    /**
     * A bare int with no enum behind it. The LOGIN_MODE_* constants name the expected values.
     */
    @XStreamOmitField
    private int loginMode;

    /**
     * Tipo de logradouro do endereço do agente.
     */
    @XStreamOmitField
    private String streetType;

    /**
     * Rua do endereço do agente.
     */
    @XStreamOmitField
    private String street;

    /**
     * Número do endereço do agente.
     */
    @XStreamOmitField
    private String streetNumber;

    /**
     * Bairro do endereço do agente.
     */
    @XStreamOmitField
    private String neighborhood;

    /**
     * Cidade do endereço do agente.
     */
    @XStreamOmitField
    private String city;

    /**
     * Complemento do endereço do agente
     */
    @XStreamOmitField
    private String addressComplement;

    /**
     * CEP do endereço do agente.
     */
    @XStreamOmitField
    private String zipCode;

    /**
     * Estado do endereço do agente.
     */
    @XStreamOmitField
    private String state;

    /**
     * País do endereço do agente.
     */
    @XStreamOmitField
    private String country;

    /**
     * Última latitude capturada.
     */
    @XStreamOmitField
    private String lastCapturedLatitude;

    /**
     * Última longitude capturada.
     */
    @XStreamOmitField
    private String lastCapturedLongitude;

    /**
     * Data e hora em que as últimas coordenadas geográficas foram capturadas.
     */
    @XStreamOmitField
    private String lastDateAndTimeGeocoordinatesCapture;

    /**
     * Omitted from XML, and not used by getFullAdress.
     */
    @XStreamOmitField
    private String addressGeocoordinate;

    /*
    TOKEN PARA AUTENTICAÇÃO DO AGENTE USANDO JWT
     */
    @XStreamOmitField
    private String jwtToken = "";

    public String getAddressComplement() {
        return addressComplement;
    }

    public void setAddressComplement(String addressComplement) {
        this.addressComplement = addressComplement;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stores the pair as one string: ("ana", "acme") becomes "ana.acme". A null argument becomes
     * the text null through concatenation. Splitting later uses the last dot, so the login part
     * may contain dots but the workspace part must not.
     */
    public void setLogin(String login, String workspace) {
        setLogin(login + "." + workspace);
    }

    /**
     * Splits at the last dot, so "ana.silva.acme" gives ["ana.silva", "acme"]. The login must
     * contain a dot: with none, lastIndexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException. A null login throws NullPointerException.
     */
    public String[] getLoginAndWorkspace() {
        return new String[]{login.substring(0, login.lastIndexOf('.')), login.substring(login.lastIndexOf('.') + 1)};
    }

    /**
     * Stores the raw combined value without checking for a dot. getLoginAndWorkspace therefore
     * depends on callers using the "login.workspace" format.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setCustomField1(String customField1) {
        this.customField1 = customField1;
    }

    public String getCustomField1() {
        return customField1;
    }

    public void setCustomField2(String customField2) {
        this.customField2 = customField2;
    }

    public String getCustomField2() {
        return customField2;
    }

    public void setCustomField3(String customField3) {
        this.customField3 = customField3;
    }

    public String getCustomField3() {
        return customField3;
    }

    public void setCustomField4(String customField4) {
        this.customField4 = customField4;
    }

    public String getCustomField4() {
        return customField4;
    }

    public void setCustomField5(String customField5) {
        this.customField5 = customField5;
    }

    public String getCustomField5() {
        return customField5;
    }

    public void setCustomField6(String customField6) {
        this.customField6 = customField6;
    }

    public String getCustomField6() {
        return customField6;
    }

    public void setCustomField7(String customField7) {
        this.customField7 = customField7;
    }

    public String getCustomField7() {
        return customField7;
    }

    public void setCustomField8(String customField8) {
        this.customField8 = customField8;
    }

    public String getCustomField8() {
        return customField8;
    }

    public void setCustomField9(String customField9) {
        this.customField9 = customField9;
    }

    public String getCustomField9() {
        return customField9;
    }

    public void setCustomField10(String customField10) {
        this.customField10 = customField10;
    }

    public String getCustomField10() {
        return customField10;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getCentralId() {
        return centralId;
    }

    public void setCentralId(Long centralId) {
        this.centralId = centralId;
    }

    public Long getCentralClientId() {
        return centralClientId;
    }

    public void setCentralClientId(Long centralClientId) {
        this.centralClientId = centralClientId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMobileUser() {
        return mobileUser;
    }

    public void setMobileUser(boolean mobileUser) {
        this.mobileUser = mobileUser;
    }

    public boolean isCenterwebUser() {
        return centerwebUser;
    }

    public void setCenterwebUser(boolean centerwebUser) {
        this.centerwebUser = centerwebUser;
    }


    public String getCenterwebUserRole() {
        return centerwebUserRole;
    }

    public void setCenterwebUserRole(String centerwebUserRole) {
        this.centerwebUserRole = centerwebUserRole;
    }


    public boolean isBiUser() {
        return biUser;
    }

    public void setBiUser(boolean biUser) {
        this.biUser = biUser;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public PasswordValidation getPasswordValidation() {
        return passwordValidation;
    }

    public void setPasswordValidation(PasswordValidation passwordValidation) {
        this.passwordValidation = passwordValidation;
    }

    public boolean isMemorizePassword() {
        return memorizePassword;
    }

    public void setMemorizePassword(boolean memorizePassword) {
        this.memorizePassword = memorizePassword;
    }

    public void setAlternativeIdentifier(String alternativeIdentifier) {
        this.alternativeIdentifier = alternativeIdentifier;
    }

    public String getAlternativeIdentifier() {
        return alternativeIdentifier;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Idiom getIdiom() {
        return idiom;
    }

    public void setIdiom(Idiom idiom) {
        this.idiom = idiom;
    }

    public String getUrlImageAgent() {
        return urlImageAgent;
    }

    public void setUrlImageAgent(String urlImageAgent) {
        this.urlImageAgent = urlImageAgent;
    }

    public String getCellphoneIDD() {
        return cellphoneIDD;
    }

    public void setCellphoneIDD(String cellphoneIDD) {
        this.cellphoneIDD = cellphoneIDD;
    }

    public String getCellphoneDDD() {
        return cellphoneDDD;
    }

    public void setCellphoneDDD(String cellphoneDDD) {
        this.cellphoneDDD = cellphoneDDD;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public boolean isLinkedWithFacebook() {
        return linkedWithFacebook;
    }

    public void setLinkedWithFacebook(boolean linkedWithFacebook) {
        this.linkedWithFacebook = linkedWithFacebook;
    }

    public boolean isCaptureGPSByHighAccuracy() {
        return captureGPSByHighAccuracy;
    }

    public void setCaptureGPSByHighAccuracy(boolean captureGPSByHighAccuracy) {
        this.captureGPSByHighAccuracy = captureGPSByHighAccuracy;
    }

    public boolean isActiveToWork() {
        return activeToWork;
    }

    public void setActiveToWork(boolean activeToWork) {
        this.activeToWork = activeToWork;
    }

    public String getLastDateSituation() {
        return lastDateSituation;
    }

    public void setLastDateSituation(String lastDateSituation) {
        this.lastDateSituation = lastDateSituation;
    }

    public String getLastHourSituation() {
        return lastHourSituation;
    }

    public void setLastHourSituation(String lastHourSituation) {
        this.lastHourSituation = lastHourSituation;
    }

    /**
     * Uses the same last-dot rule as getLoginAndWorkspace, so "ana.acme" yields "acme". With no
     * dot, lastIndexOf gives -1, the start index becomes 0, and the whole login is returned
     * instead of an exception being thrown.
     */
    public String getWorkspace() {
        return login.substring(login.lastIndexOf('.') + 1);
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getLastCapturedLatitude() {
        return lastCapturedLatitude;
    }

    public void setLastCapturedLatitude(String lastCapturedLatitude) {
        this.lastCapturedLatitude = lastCapturedLatitude;
    }

    public String getLastCapturedLongitude() {
        return lastCapturedLongitude;
    }

    public void setLastCapturedLongitude(String lastCapturedLongitude) {
        this.lastCapturedLongitude = lastCapturedLongitude;
    }

    public String getLastDateAndTimeGeocoordinatesCapture() {
        return lastDateAndTimeGeocoordinatesCapture;
    }

    public void setLastDateAndTimeGeocoordinatesCapture(
            String lastDateAndTimeGeocoordinatesCapture) {
        this.lastDateAndTimeGeocoordinatesCapture = lastDateAndTimeGeocoordinatesCapture;
    }

    public String getStreetType() {
        return streetType;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressGeocoordinate() {
        return addressGeocoordinate;
    }

    public void setAddressGeocoordinate(String addressGeocoordinate) {
        this.addressGeocoordinate = addressGeocoordinate;
    }

    /**
     * Joins the parts in a fixed pattern, for example "Rua" "Flores" "10" "Centro" "Recife" gives
     * "Rua Flores, 10 - Centro, Recife". It leaves out complement, zip code, state and country. A
     * null part shows up as the text null because string concatenation converts it.
     */
    public String getFullAdress(){
        return getStreetType() + " " + getStreet() + ", " + getStreetNumber() + " - " +
                getNeighborhood() + ", " + getCity();
    }

    /**
     * Narrows super.clone() to Agent. If the call reaches Object.clone, the copy is shallow, so
     * the Idiom object is shared between original and copy, and changes made to it through one are
     * seen through the other.
     */
    @Override
    public Agent clone() throws CloneNotSupportedException {
        Agent agent = (Agent)super.clone();

        return agent;
    }

    /**
     * Returns "" on a new instance rather than null, since the field is initialised to an empty
     * string.
     */
    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

}

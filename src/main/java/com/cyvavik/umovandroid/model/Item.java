package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

/**
 * Holds one item together with its group and master-group data. Inherits custom-field handling
 * from CustomFieldObject. Cloning copies fields by reference.
 */
public class Item extends CustomFieldObject implements Cloneable {

    /**
     * Descrição do item
     */
    private String description= "";

    /**
     * Id do item de grupo armazenado no ItemGroup
     */
    private long itemGroupId;

    /**
     * Id do item de grupo mestre armazenado no MasterGroup
     */
    private long masterGroupId;

    /**
     * Itendificado alternativo do item ou código caso seja mercadoria
     */
    private String alternativeId= "";

    /**
     * Link da service de download do ícone
     */
    private String urlIconDownload;

    /**
     * Preenchido quando o item pode ser duplicado caso apresente opções. Usado somente para itens duplicados.
     */
    private long groupingDuplicateItemId;

    /**
     * Campo adicional 1
     */
    private String customField1= "";

    /**
     * Campo adicional 2
     */
    private String customField2= "";

    /**
     * Campo adicional 3
     */
    private String customField3= "";

    /**
     * Campo adicional 4
     */
    private String customField4= "";

    /**
     * Campo adicional 5
     */
    private String customField5= "";

    /**
     * Campo adicional 6
     */
    private String customField6= "";

    /**
     * Campo adicional 7
     */
    private String customField7= "";

    /**
     * Campo adicional 8
     */
    private String customField8= "";

    /**
     * Campo adicional 9
     */
    private String customField9= "";

    /**
     * Campo adicional 10
     */
    private String customField10= "";

    /**
     * Descrição do agrupamento de item, usada no cabeçalho
     */
    private String itemGroupDescription;

    /**
     * Descrição do agrupamento de item mestre, usada no cabeçalho
     */
    private String masterGroupDescription;

    /**
     * Indica se o item em questão deve ser obrigatoriamente usado em alguma pergunta da aplicação embarcada.
     */
    private boolean mandatory;

    /**
     * Indica que não faz download do item psi_itens e somente executa download do item psi_itensgrupamento para aparecer na tela tipo expositor.
     */
    private boolean onlyHeader;

    /**
     * Indica que se deve deletar o item
     */
    private boolean delete;

    /**
     * Armazena as TAGs em formato Json stringify, cuja ordem é a mesma do que está em tbDomTag.
     */
    private String tags= "";

    /**
     * Campo para salvar ação promocional.
     */
    private String additionalInfo;

    /**
     * Campo para salvar data hora teve ação na tabela psi_itens.
     */
    private long dateTimeOnInsertOrUpdateItem;

    /**
     * Sets all ten custom fields to null, not "", so their getters return null afterwards. No
     * other field is touched. The values cannot be restored on this instance, so clone first if
     * the full item is still needed.
     */
    public void doLikeSimplifiedObject( ) {
        customField1= null;
        customField2= null;
        customField3= null;
        customField4= null;
        customField5= null;
        customField6= null;
        customField7= null;
        customField8= null;
        customField9= null;
        customField10= null;
    }

    public void setDescription( String description ) {
        this.description= description;
    }

    public String getDescription( ) {
        return this.description;
    }

    public void setItemGroupId( long itemGroupId ) {
        this.itemGroupId= itemGroupId;
    }

    public long getItemGroupId( ) {
        return this.itemGroupId;
    }

    public void setAlternativeId( String alternativeId ) {
        this.alternativeId= alternativeId;
    }

    public String getAlternativeId( ) {
        return this.alternativeId;
    }

    public void setCustomField1( String customField1 ) {
        this.customField1= customField1;
    }

    public String getCustomField1( ) {
        return customField1;
    }

    public void setCustomField2( String customField2 ) {
        this.customField2= customField2;
    }

    public String getCustomField2( ) {
        return customField2;
    }

    public void setCustomField3( String customField3 ) {
        this.customField3= customField3;
    }

    public String getCustomField3( ) {
        return customField3;
    }

    public void setCustomField4( String customField4 ) {
        this.customField4= customField4;
    }

    public String getCustomField4( ) {
        return customField4;
    }

    public void setCustomField5( String customField5 ) {
        this.customField5= customField5;
    }

    public String getCustomField5( ) {
        return customField5;
    }

    public void setCustomField6( String customField6 ) {
        this.customField6= customField6;
    }

    public String getCustomField6( ) {
        return customField6;
    }

    public void setCustomField7( String customField7 ) {
        this.customField7= customField7;
    }

    public String getCustomField7( ) {
        return customField7;
    }

    public void setCustomField8( String customField8 ) {
        this.customField8= customField8;
    }

    public String getCustomField8( ) {
        return customField8;
    }

    public void setCustomField9( String customField9 ) {
        this.customField9= customField9;
    }

    public String getCustomField9( ) {
        return customField9;
    }

    public void setCustomField10( String customField10 ) {
        this.customField10= customField10;
    }

    public String getCustomField10( ) {
        return customField10;
    }

    /**
     * Método que é usado como label nas telas que são listados os itens para o usuário escolher o item desejado.
     *
     * @return {@link String}
     */
    @Override
    public String toString( ) {
        // Returns "" for a new item, because description defaults to "".
        return this.getDescription();
    }

    public void setMasterGroupId( long masterGroupId ) {
        this.masterGroupId= masterGroupId;
    }

    public long getMasterGroupId( ) {
        return this.masterGroupId;
    }

    public void setDelete( boolean delete ) {
        this.delete= delete;
    }

    public boolean isDelete( ) {
        return this.delete;
    }

    public void setUrlIconDownload( String urlIconDownload ) {
        this.urlIconDownload= urlIconDownload;
    }

    public String getUrlIconDownload( ) {
        return this.urlIconDownload;
    }

    public long getGroupingDuplicateItemId( ) {
        return groupingDuplicateItemId;
    }

    public void setGroupingDuplicateItemId( long groupingDuplicateItemId ) {
        this.groupingDuplicateItemId= groupingDuplicateItemId;
    }

    public boolean isMandatory( ) {
        return mandatory;
    }

    public void setMandatory( boolean mandatory ) {
        this.mandatory= mandatory;
    }

    public String getTags( ) {
        return tags;
    }

    public void setTags( String tags ) {
        this.tags= tags;
    }

    public String getItemGroupDescription( ) {
        return itemGroupDescription;
    }

    public void setItemGroupDescription( String itemGroupDescription ) {
        this.itemGroupDescription= itemGroupDescription;
    }

    public String getMasterGroupDescription( ) {
        return masterGroupDescription;
    }

    public void setMasterGroupDescription( String masterGroupDescription ) {
        this.masterGroupDescription= masterGroupDescription;
    }

    public boolean isOnlyHeader( ) {
        return onlyHeader;
    }

    public void setOnlyHeader( boolean onlyHeader ) {
        this.onlyHeader= onlyHeader;
    }

    /**
     * O formato final do cabeçalho é o seguinte: <br>
     * Masters Groups > ItemGroup
     *
     * @return String
     */
    public String getHeader( ) {
        // With master "A" and group "B" the header is "A > B". With only a master it is "A > ",
        // keeping the trailing separator. With only a group it is "B". With neither it is "".
        StringBuilder header= new StringBuilder();

        if (isNotEmpty(this.getMasterGroupDescription())) {
            header.append(this.getMasterGroupDescription());

            header.append(" > ");
        }

        if (isNotEmpty(this.getItemGroupDescription())) {
            header.append(this.getItemGroupDescription());
        }

        return header.toString();
    }

    /**
     * Verifica se uma String possui conteúdo diferente de nulo e vazio.
     *
     * @param value String que será validado
     * @return boolean TRUE caso contenha conteúdo ou FALSE caso seja nulo ou vazio
     */
    private boolean isNotEmpty( String value ) {
        return value != null && !TextUtils.isEmpty(value);
    }

    /**
     * Faz o clone de um objeto Item
     *
     * @return {@link Item}
     */
    @Override
    public Object clone( ) {
        try {
            // A shallow copy, so fields that hold objects are shared with the original.
            return super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when super.clone() throws. The stack trace is printed and null is returned,
        // so callers that cast the result must handle null.
        return null;
    }

    public String getAdditionalInfo( ) {
        return additionalInfo;
    }

    public void setAdditionalInfo( String additionalInfo ) {
        this.additionalInfo= additionalInfo;
    }

    public long getDateTimeOnInsertOrUpdateItem( ) {
        return dateTimeOnInsertOrUpdateItem;
    }

    public void setDateTimeOnInsertOrUpdateItem( long dateTimeOnInsertOrUpdateItem ) {
        this.dateTimeOnInsertOrUpdateItem= dateTimeOnInsertOrUpdateItem;
    }
}

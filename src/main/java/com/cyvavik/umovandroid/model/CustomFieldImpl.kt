/*
 * Serializable copy of a CustomField. The constructor copies each property from another
 * CustomField. The private readObject and writeObject hooks replace default Java serialization
 * with an explicit field-by-field stream.
 */
package com.cyvavik.umovandroid.model

import com.cyvavik.umovandroid.lib.vo.CustomField
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Vector

class CustomFieldImpl: CustomField, Serializable {
    companion object {
        private const val serialVersionUID: Long = 1L
    }

    constructor(customField: CustomField) {
        identifiers = customField.identifiers
        values = customField.values
        description = customField.description
        isAllowedToView = customField.isAllowedToView
        type = customField.type
        value = customField.value
        centralId = customField.centralId
        customEntityId = customField.customEntityId
        displayOrder = customField.displayOrder
        isActive = customField.isActive
        customEntityDataSourceId = customField.customEntityDataSourceId
    }

    /**
     * readObject must read the fields in exactly the order, and with the same stream types, that
     * writeObject writes them. Changing one side without the other corrupts every field after the
     * change.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(aInputStream: ObjectInputStream) {
        identifiers = aInputStream.readObject() as Vector<*>
        values = aInputStream.readObject() as Vector<String?>
        description = aInputStream.readUTF()
        isAllowedToView = aInputStream.readBoolean()
        type = aInputStream.readUTF()
        value = aInputStream.readUTF()
        centralId = aInputStream.readLong()
        customEntityId = aInputStream.readLong()
        displayOrder = aInputStream.readInt()
        isActive = aInputStream.readBoolean()
        customEntityDataSourceId = aInputStream.readLong()
    }

    /**
     * writeUTF throws on a null string, so description, type and value must be non-null when
     * writing, and each is limited to 65535 encoded bytes.
     */
    @Throws(IOException::class)
    private fun writeObject(aOutputStream: ObjectOutputStream) {
        aOutputStream.writeObject(identifiers)
        aOutputStream.writeObject(values)
        aOutputStream.writeUTF(description)
        aOutputStream.writeBoolean(isAllowedToView)
        aOutputStream.writeUTF(type)
        aOutputStream.writeUTF(value)
        aOutputStream.writeLong(centralId)
        aOutputStream.writeLong(customEntityId)
        aOutputStream.writeInt(displayOrder)
        aOutputStream.writeBoolean(isActive)
        aOutputStream.writeLong(customEntityDataSourceId)
    }
}

/*
 * Builds and sends a printable label for a finished activity task. execute finds the label_print
 * structural function field among the task's sections and reads the label template stored for this
 * activity historical. prepareLabelToPrint fills each <alternativeId> placeholder with that
 * field's saved value, createLabelToPrintWithBulkTotal repeats the label once per volume, and the
 * result is saved as a .txt file whose path goes to the label printer app by intent. For tasks
 * that do not sync after finishing, the path is also kept in the shared
 * FileUtils.filePathToPrintIfNecessary until callUmovPrinterLabelIfNecessary uses and clears it.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import android.content.Intent

import com.cyvavik.umovandroid.action.ActionDownloadUMovLabelPrinter
import com.cyvavik.umovandroid.model.ActivityHistorical
import com.cyvavik.umovandroid.model.ActivityTask
import com.cyvavik.umovandroid.model.FieldHistorical
import com.cyvavik.umovandroid.model.Section
import com.cyvavik.umovandroid.util.FileUtils

class ExecutePrintLabelStructuralFunctionService(private val context: Context) {

    private var sectionService :SectionService? = null
    private var fieldService :FieldService? = null
    private var fieldHistoricalService :FieldHistoricalService? = null
    private val executionLogService : UMovTroublesOnExecutionLogService =
        UMovTroublesOnExecutionLogService(context)

    fun execute(activityTask: ActivityTask, activityHistorical: ActivityHistorical) {
        val resultSection = getSectionService().retrieveSectionsFromActivity(activityTask)
        val resultField = getFieldService().retrievePrintDPLLabelFieldStructuralFunctionField(resultSection.queryResult)

        // Without a label_print field nothing is printed; only the error is logged.
        if (resultField == null) {
            executionLogService.saveErrorLogFile("Os campos com função estrutural(label_print) da atividade de impressão dpl não estão cadastrados corretamente. Verifique se os mesmos encontram-se com o campo função estrutural devidamente preenchidos.")
        } else {
            val fieldHistoricalValueText =
                getFieldHistoricalService().getFieldHistoricalByActivityHistoricalIdAndFieldId(
                    activityHistorical.id,
                    resultField.id
                )

            var labelFilePath = ""
            // A blank template leaves labelFilePath empty, so the later block neither stores a
            // path nor launches the printer.
            if (false == fieldHistoricalValueText.isNullOrBlank()) {
                // The millisecond timestamp is used as the file name, so each run writes a new
                // file.
                val finishedTime = System.currentTimeMillis()
                val bulkTotal = getBulkTotal(sections = resultSection.queryResult)
                val labelToPrint = prepareLabelToPrint(
                    labelPrinter = fieldHistoricalValueText,
                    sections = resultSection.queryResult
                )

                val labelResult = createLabelToPrintWithBulkTotal(
                    labelToPrint = labelToPrint,
                    bulkTotal = bulkTotal
                )

                labelFilePath = FileUtils.saveFileInStorageAndReturnPath(
                    filename = finishedTime.toString(),
                    data = labelResult,
                    directory = ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_DIRECTORY,
                    extension = ".txt"
                )
            }

            if (false == labelFilePath.isNullOrBlank()) {
                setFilePathToPrintWhenActivityTaskDontSync(
                    filePathToPrint = labelFilePath,
                    activityTask = activityTask
                )

                callUmovLabelPrinter(filePathToPrint = labelFilePath)
            }
        }
    }

    fun callUmovLabelPrinter(filePathToPrint: String) {
        // setPackage limits the intent to the printer app, and the extra carries the saved file's
        // path, not the label text.
        val executeUMovPrinterLabelIntent =
            Intent(ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER).apply {
                setPackage(ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_PACKAGE)
                putExtra(ActionDownloadUMovLabelPrinter.UMOV_LABEL_PRINTER_LABEL_FIELD,
                    filePathToPrint)
            }

        context.startActivity(executeUMovPrinterLabelIntent)
    }

    fun setFilePathToPrintWhenActivityTaskDontSync(filePathToPrint: String,
                                                   activityTask: ActivityTask) {
        // Only tasks whose communication type is don't-sync-after-finish keep the path, which
        // callUmovPrinterLabelIfNecessary later reads.
        if (true == activityTask.isCommunicationTypeEqualsDontSyncAfterFinish()) {
            FileUtils.filePathToPrintIfNecessary = filePathToPrint
        }
    }

    fun prepareLabelToPrint(labelPrinter: String, sections: List<Section>): String {
        var labelToPrint: String = labelPrinter
        // The pattern matches angle-bracketed runs of letters, digits, '-' and '_', for example
        // "<CLIENT_NAME>".
        val list = getFindElementToProtocolInLabel(
            regex = "<[0-9a-zA-Z-_]*>",
            labelPrinter = labelPrinter
        )


        // String.replace swaps every copy of a token at once, so a repeated token's later matches
        // find nothing left to replace. For example, "A<X>B<X>" with a value "7" for X becomes
        // "A7B7".
        list.forEach {
            val alternativeId = it.value.removePrefix("<")
                .removeSuffix(">")

            val field =
                getFieldService().retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(
                    sections,
                    alternativeId
                )

            var fieldHistorical = FieldHistorical()
            // If no field has that alternative id, or it has no historical record, a new
            // FieldHistorical() supplies the value.
            if (field != null) {
                fieldHistorical = getFieldHistoricalService().retrieveByFieldId(field.id) ?: FieldHistorical()
            }

            // trim applies to the whole label after each swap, not only to the inserted value.
            labelToPrint =
                labelToPrint.replace(it.value, getFieldValue(fieldHistorical)).trim()
        }

        return labelToPrint
    }

    /**
     * For bulkTotal 3, three copies are joined with no separator, and the second gets "2", "0002"
     * and "0003". A bulkTotal of 0 or less returns "".
     */
    fun createLabelToPrintWithBulkTotal(labelToPrint: String, bulkTotal: Int): String {
        val stringBuilder = StringBuilder()

        (1..bulkTotal).forEach { i ->
            val labelToPrintWithBulkVolume =
                labelToPrint.replace("#contador_volumes#", i.toString(), false).trim()

            val labelToPrintWithBulkVolybarcode =
                labelToPrintWithBulkVolume.replace("#contador_volumes_barcode#",
                    i.toString().padStart(4, '0'), false).trim()

            val labelToPrintWithBulkTotalVolybarcode =
                labelToPrintWithBulkVolybarcode.replace("#total_volumes_barcode#",
                    bulkTotal.toString().padStart(4, '0'), false).trim()

            stringBuilder.append(labelToPrintWithBulkTotalVolybarcode)
        }

        return stringBuilder.toString()
    }

    fun getFindElementToProtocolInLabel(
        regex: String,
        labelPrinter: String
    ): List<MatchResult> {
        return Regex(regex).findAll(labelPrinter).toList()
    }

    fun getElementWasFoundByRegex(
        regex: String,
        labelPrinter: String,
        index: Int
    ): String {
        val result = getFindElementToProtocolInLabel(
            regex = regex,
            labelPrinter = labelPrinter
        )

        if (result.isNotEmpty()) {
            // An index beyond the match count throws IndexOutOfBoundsException. With no matches at
            // all, the method returns "1".
            return result[index].value
        }

        return "1"
    }

    fun getFieldValue(fieldHistorical: FieldHistorical?): String {
        // A null record, or a null or blank value, both give "", so a caller never gets null.
        if (fieldHistorical?.value.isNullOrBlank()) {
            return ""
        }

        return fieldHistorical!!.value
    }

    fun getBulkTotal(sections: List<Section>): Int {
        val field =
            getFieldService().retrieveFieldByAlternativeIdWhenPrintDPLStructuralFunction(sections,
                "TOTAL_VOLUMES")

        // Requires a TOTAL_VOLUMES field among the sections, because !! throws when it is missing.
        val fieldHistorical = getFieldHistoricalService().retrieveByFieldId(field!!.id)
        val fieldValue = getFieldValue(fieldHistorical)

        // A blank value means one label. A non-numeric value makes toInt throw
        // NumberFormatException.
        return if (fieldValue.isNotBlank()) { fieldValue.toInt() } else { 1 }
    }

    fun callUmovPrinterLabelIfNecessary() {
        val filePathToPrint = FileUtils.filePathToPrintIfNecessary

        // Clearing the path after launching means a stored path is printed at most once by this
        // method.
        if (false == filePathToPrint.isNullOrBlank()) {
            callUmovLabelPrinter(filePathToPrint = filePathToPrint)
            FileUtils.filePathToPrintIfNecessary = ""
        }
    }

    fun getSectionService(): SectionService {
        // While the field is null, each call builds a new service from the context instead of
        // keeping it.
        if (sectionService == null) {
            return SectionService(context)
        }

        return sectionService!!
    }

    fun getFieldService(): FieldService {
        if (fieldService == null) {
            return FieldService(context)
        }

        return fieldService!!
    }

    fun getFieldHistoricalService(): FieldHistoricalService {
        if (fieldHistoricalService == null) {
            return FieldHistoricalService(context)
        }

        return fieldHistoricalService!!
    }
}

/*
 * Holds a three-state logical answer: none, false or true. Two image buttons set the state, and
 * pressing the already selected one clears it back to none. getAnswer turns the state into the
 * field's own true or false string, and setAnswer parses such a string back. Screen updates always
 * run on the main thread and are skipped until createView has found the views. State is saved to a
 * parcel as logicState and then a viewCreated flag, and the parcel constructor reads them back in
 * that same order.
 */
package com.cyvavik.umovandroid.component

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvavik.twi.R
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter
import com.cyvavik.umovandroid.manager.TaskExecutionManager
import com.cyvavik.umovandroid.model.Field

class TTLogic : TTComponent {
    /**
     * Holds one of STATE_NONE, STATE_FALSE or STATE_TRUE.
     */
    private var logicState = STATE_NONE
    private lateinit var fieldValue: TextView
    private lateinit var trueButton: ImageView
    private lateinit var falseButton: ImageView
    /**
     * Guards setCheckboxValue, since the lateinit views are unset until createView runs.
     */
    private var viewCreated: Boolean = false

    @Suppress("unused")
    constructor(parcel: Parcel) : super(parcel) {
        // Read order must match the write order in doBackupComponentProperties.
        this.logicState = parcel.readInt()
        this.viewCreated = parcel.readInt() == 1
    }

    constructor(field: Field, taskExecutionManager: TaskExecutionManager) : super(field, R.layout.ttlogic, taskExecutionManager) {}

    /**
     * Builds a standalone field from a description and uses the literal strings "true" and "false"
     * as its answer values.
     */
    constructor(description: String, taskExecutionManager: TaskExecutionManager) : this(Field(true, description, true, 0, "B"), taskExecutionManager) {
        this.sectionField.trueBooleanValue = "true"
        this.sectionField.falseBooleanValue = "false"
    }

    override fun createView(activity: Activity, readOnly: Boolean): View {
        val theView = super.createView(activity)
        this.fieldValue = theView.findViewById<View>(R.id.ttLogicalValue) as TextView
        this.trueButton = theView.findViewById<View>(R.id.ttLogicalCheckTrue) as ImageView
        this.falseButton = theView.findViewById<View>(R.id.ttLogicalCheckFalse) as ImageView

        // Only editable fields get click listeners. A read-only field therefore changes only
        // through setAnswer or expressions, and it is shown with a tinted row and italic text.
        if (field.isEditable) {
            falseButton.setOnClickListener { checkFalseClicked() }
            trueButton.setOnClickListener { checkTrueClicked() }
        } else {
            val view2: LinearLayout = theView.findViewById(R.id.view2)
            view2.setBackgroundColor(activity.resources.getColor(R.color.white_1))
            this.fieldValue.setTypeface(this.fieldValue.typeface, Typeface.ITALIC)
        }
        theView.setBackgroundColor(Color.WHITE)
        this.fieldValue.text = ""
        this.viewCreated = true
        // Shows any state set through setAnswer before the view existed.
        this.updateStateOnView()
        return theView
    }

    private fun updateView() {
        setCheckboxValue()
    }

    /**
     * Called from setAnswer, which may run off the main thread. In that case the update is posted
     * to the main looper, because views may only be touched there.
     */
    protected fun updateStateOnView() {
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            updateView()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post { this@TTLogic.updateView() }
        }
    }

    override fun getAnswer(): String? {
        val answerString: String
        // No selection gives an empty answer; either way the result goes through validateAnswer.
        if (this.logicState != STATE_NONE) {
            val converter = SectionFieldValuesConverter()
            val flag = this.logicState == STATE_TRUE
            answerString = converter.convertBooleanToString(flag, field.trueBooleanValue, field.falseBooleanValue)
        } else {
            answerString = ""
        }
        return validateAnswer(answerString)
    }

    override fun setAnswer(answer: String) {
        // An empty answer clears the state. Any other string is parsed by the converter against
        // the field's true and false values, and a false result selects STATE_FALSE.
        if (answer.isEmpty()) {
            this.logicState = STATE_NONE
        } else {
            val converter = SectionFieldValuesConverter()
            val flag = converter.convertStringValueToBoolean(answer, field.trueBooleanValue, field.falseBooleanValue)
            if (flag) {
                this.logicState = STATE_TRUE
            } else {
                this.logicState = STATE_FALSE
            }
        }
        updateStateOnView()
    }

    override fun getAnswerExternalValue(): String? {
        return ""
    }

    override fun setExpressionValueForEachFieldType(value: ExpressionValue) {
        // The expression's JSON form is stored before its plain string form is applied as the
        // answer.
        this.lastValueSettedByValueExpressions = value.toJsonString()
        val answerString = value.toString()
        setAnswer(answerString)
    }

    override fun onEditingEnded() {

    }

    private fun setCheckboxValue() {
        if (viewCreated) {
            // The selected button is colored green or red when editable, or gray otherwise, and
            // the label shows the matching value string. An unselected button is light gray.
            if (this.logicState == STATE_TRUE) {
                if (field.isEditable) {
                    this.trueButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.green_true_logic))
                } else {
                    this.trueButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.gray_5))
                }
                this.fieldValue.text = field.trueBooleanValue
            } else {
                this.trueButton.setBackgroundColor(Color.LTGRAY)
            }
            if (this.logicState == STATE_FALSE) {
                if (field.isEditable) {
                    this.falseButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.red_false_logic))
                } else {
                    this.falseButton.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.gray_5))
                }
                this.fieldValue.text = field.falseBooleanValue
            } else {
                this.falseButton.setBackgroundColor(Color.LTGRAY)
            }
            // With no selection, both buttons stay light gray and the label is cleared.
            if (this.logicState == STATE_NONE) {
                this.fieldValue.text = ""
            }
        }
    }

    override fun refreshContent() {

    }

    fun checkTrueClicked() {
        // Toggle: from TRUE, a click here gives NONE; from FALSE or NONE, it gives TRUE. Listeners
        // are notified before the redraw.
        this.logicState = if (this.logicState == STATE_TRUE) STATE_NONE else STATE_TRUE
        this.componentUpdated = true
        this.notifyValueChanged(true)
        this.notifyValueChangedByUser()
        this.updateStateOnView()
    }

    fun checkFalseClicked() {
        // Mirrors checkTrueClicked: from FALSE a click gives NONE, and from any other state it
        // gives FALSE.
        this.logicState = if (this.logicState == STATE_FALSE) STATE_NONE else STATE_FALSE
        this.componentUpdated = true
        this.notifyValueChanged(true)
        this.notifyValueChangedByUser()
        updateStateOnView()
    }

    override fun writeComponentTypeToParcel(parcel: Parcel) {
        // Writes the type tag so the component can be rebuilt as a logic component when restored.
        parcel.writeInt(ComponentBaseType.LOGIC_BASE_COMPONENT.type)
    }

    override fun doBackupComponentProperties(parcel: Parcel) {
        parcel.writeInt(this.logicState)
        parcel.writeInt(if (this.viewCreated) 1 else 0)
    }

    override fun copyPropertiesFromRestauredComponent(restauredComponent: TTComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent)
        val logicComponent = restauredComponent as TTLogic
        this.logicState = logicComponent.logicState
        // viewCreated is not copied. It is set from whether this instance has already found its
        // views, so setCheckboxValue never touches an uninitialized view.
        this.viewCreated = this::fieldValue.isInitialized
    }

    override fun hasValidContent(): Boolean {
        return true
    }

    override fun isMediaType(): Boolean {
        return false;
    }

    companion object {
        /**
         * These values are written to the parcel, so changing them would misread saved state.
         */
        private val STATE_NONE = 0
        private val STATE_FALSE = 1
        private val STATE_TRUE = 2
    }
}

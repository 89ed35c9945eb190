/*
 * Shows formula cards in a stacked card list and turns an opened card into a two-sided view: a
 * front listing descriptions and LaTeX formulas, and a back where the user types input values and
 * sees computed results. Opening a card (onItemClicked with expend false) rebuilds both sides from
 * its FormulasItem and refills the shared editTextlist and observablelist through
 * addBackLayoutFeilds. Those streams are combined so that, once every field is non-empty, each
 * value is bound as a variable in the shared jsContext and one line of the item's JavaScript is
 * evaluated per result row, for up to three rows. Favourite toggling lives in the view holder,
 * where all three star icons lead to one handler that flips the flag, reports it and saves the
 * item.
 */
package com.syterio.mec.category

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.judemanutd.katexview.KatexView
import com.syterio.mec.R
import com.syterio.mec.api.response.FormulaDescription
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.cardstack.CardStackView
import com.syterio.mec.cardstack.StackAdapter
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.flipview.FlipView
import com.syterio.mec.utils.AdjustingViewGlobalLayoutListener
import com.syterio.mec.utils.Utils
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.liquidplayer.javascript.JSContext

/**
 * favouriteClickListener receives the item and a flag that is true when the item was a favourite
 * before the tap, that is, when it is being removed.
 */
class CategoryWiseListAdapter(activity: CategoryWiseListActivity, val favouriteClickListener: (FormulasItem, Boolean) -> Unit) : StackAdapter<FormulasItem>(activity) {

    /**
     * Input fields of the card most recently opened; index i matches line i of that item's
     * inputVariables. The list is rebuilt on each open, so all cards share it and it never holds
     * two cards' fields at once.
     */
    var editTextlist = ArrayList<TextInputEditText>()
    /**
     * Text-change streams of the same fields, in the same order as editTextlist; they are combined
     * in onItemClicked to drive the calculation.
     */
    var observablelist = ArrayList<Observable<CharSequence>>()

    /**
     * One JavaScript context serves the whole adapter, so variables set for one card stay defined
     * when another card is evaluated, and a later open overwrites those with the same name.
     */
    var jsContext = JSContext()
    /**
     * Typed reference to the hosting activity, used for its network check, its dialog and its
     * coroutine scope.
     */
    var activityContext : CategoryWiseListActivity = activity
    /**
     * Only ColorItemLargeHeaderViewHolder is handled; any other holder type is left unbound.
     */
    override fun bindView(data: FormulasItem, position: Int, holder: CardStackView.ViewHolder) {
        when (holder) {
            is ColorItemLargeHeaderViewHolder -> {
                holder.onBind(data, position)
            }

        }
    }

    /**
     * Every card uses the same body layout, matching getItemViewType.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): CardStackView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.formula_row_body, parent, false)
        return ColorItemLargeHeaderViewHolder(view)
    }

    /**
     * For managing the click flip event
     */
    override fun onItemClicked(isRequiredKeyboard : Boolean,expend: Boolean, viewHolder: CardStackView.ViewHolder, position: Int) {
        // The keyboard is dismissed unless the caller says the card needs it.
        if(!isRequiredKeyboard){
            val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(viewHolder.itemView.windowToken, 0)
        }
        // expend true collapses the card back to its title; false opens the flip view and rebuilds
        // both faces below.
        if (expend) {
            viewHolder.itemView.findViewById<CardView>(R.id.titleCardView).visibility= View.VISIBLE
            viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView).visibility= View.GONE

        } else {
            viewHolder.itemView.findViewById<CardView>(R.id.titleCardView).visibility= View.GONE
            viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView).visibility= View.VISIBLE
            val  screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels
            // The flip view takes 85% of the full screen height, so on a 2000 px screen it gets
            // 2000 - 300 = 1700 px. The height comes from the system display metrics, not from the
            // parent.
            viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView).layoutParams.height = screenHeight - (screenHeight *.15).toInt()

            val item = getItem(position)
            viewHolder.itemView.findViewById<TextView>(R.id.text_list_card_title).text = item.cardName
            // Front and back stars are set from the stored flag each time the card opens; later
            // taps keep them in step through the holder's listeners.
            if (item.isFavourite){
                viewHolder.itemView.findViewById<ImageView>(R.id.imgDescFavouriteIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_star))
                viewHolder.itemView.findViewById<ImageView>(R.id.imgCalcFavouriteIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_star))
            }else{
                viewHolder.itemView.findViewById<ImageView>(R.id.imgDescFavouriteIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star))
                viewHolder.itemView.findViewById<ImageView>(R.id.imgCalcFavouriteIcon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star))
            }
            // The Wikipedia button is shown only when the item has a link.
            if(!item.wikipediaLink.isNullOrEmpty()){
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.btnWikipedia).visibility = View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.btnWikipedia).visibility = View.GONE
            }

            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.btnWikipedia).setOnClickListener {
                // Without a network the user gets a dialog instead of the browser intent.
                if (!activityContext.isNetworkAvailable()) {
                    activityContext.showDialog(context.getString(R.string.no_internet_title), context.getString(R.string.no_internet_connection), )
                } else {
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(item.wikipediaLink))
                    ContextCompat.startActivity(context,i,null)
                }
            }

            // Flips to the back face over 500 ms and records where the results block sits on
            // screen at this moment. That position, the scroll layout and the current input fields
            // are then passed to AdjustingViewGlobalLayoutListener.
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.btnCalculate).setOnClickListener {
                val flipView = viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView)
                flipView.flip(true,500)
                val location = IntArray(2)
                viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults).getLocationOnScreen(location)
                val listener = AdjustingViewGlobalLayoutListener(viewHolder.itemView.findViewById<RelativeLayout>(R.id.layoutScrollView), location, editTextlist)
                // The previous tap's listener is kept in the flip view's tag and removed first, so
                // repeated taps don't stack listeners.
                (flipView.tag as? AdjustingViewGlobalLayoutListener)?.let {
                    flipView.viewTreeObserver.removeOnGlobalLayoutListener(it)
                }
                flipView.tag = listener
                flipView.viewTreeObserver.addOnGlobalLayoutListener(listener)
                // After 1.2 s, which is longer than the 500 ms flip, the first input gets focus
                // and the keyboard, unless the card was collapsed meanwhile and its flip view is
                // GONE. The list read then is whatever editTextlist holds at that moment.
                activityContext.activityScope.launch {
                    delay(1200)
                    if(viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView).visibility != View.GONE){
                        editTextlist[0].requestFocus()
                        val inputMethodManager = context.getSystemService(
                            Activity.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        inputMethodManager.showSoftInput(
                            editTextlist[0],
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                }

            }

            // Description rows are cleared first so repeated opens don't duplicate them; one row
            // is added per formulaDetails entry.
            viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_formula_desc).removeAllViews()
            for (desc in item.formulaDetails) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_formula_desc).addView(addFormulaLayout(item, desc,viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_formula_desc)))
                // tvParameter is overwritten for each entry, so the last entry with parameters
                // decides its text; if no entry has parameters, it keeps its earlier text.
                if(desc.parameters.isNotEmpty()){
                    viewHolder.itemView.findViewById<KatexView>(R.id.tvParameter).setText(Utils.getParameterString(desc.parameters))
                }

            }

            viewHolder.itemView.findViewById<TextView>(R.id.text_list_back_card_title).text = item.cardName
            // Back-to-front button: the keyboard and focus are dropped before flipping back over
            // 500 ms.
            viewHolder.itemView.findViewById<ImageView>(R.id.imgBackToFront).setOnClickListener {
                val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(viewHolder.itemView.windowToken, 0)
                viewHolder.itemView.clearFocus()
                viewHolder.itemView.findViewById<FlipView>(R.id.easyFlipView).flip(false,500)
            }

            viewHolder.itemView.findViewById<TextView>(R.id.tvCalculationHint).text = item.calculationSheetHint.trim()
            val inputValues = item.inputFields
            viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_inputs).removeAllViews()
            // Both shared lists are emptied before the inputs are rebuilt, so they hold only this
            // card's fields. Result rows 1 and 2 are hidden and all values cleared until the new
            // titles and inputs decide them.
            editTextlist.clear()
            observablelist.clear()
            viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults1).visibility = View.GONE
            viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults2).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tvResultsValue).text =""
            viewHolder.itemView.findViewById<TextView>(R.id.tvResults1Value).text =""
            viewHolder.itemView.findViewById<TextView>(R.id.tvResults2Value).text =""

            // Each hint adds one input row, which also appends its field and its stream to the
            // shared lists in order.
            for (value in inputValues!!) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_inputs).addView(addBackLayoutFeilds(value,viewHolder.itemView.findViewById<LinearLayout>(R.id.linear_list_inputs)))
            }
            // resultVariables holds one title per line. Two lines show row 1, three lines also
            // show row 2, and lines past the third are ignored. The main title is set here only
            // when at least two lines exist.
            val calResultTitle = item.resultVariables.split("\n")
            if(calResultTitle.size >=2){
                viewHolder.itemView.findViewById<TextView>(R.id.tvResultsTitle).text = calResultTitle[0]
                viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults1).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tvResults1Title).text = calResultTitle[1]
                if(calResultTitle.size >=3){
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults2).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tvResults2Title).text = calResultTitle[2]
                }

            }


            // Variable names, one per line, are matched by index to the input fields, so there
            // must be at least as many lines as fields.
            val inputVariables = item.inputVariables.trim().split("\n")

            // Emits true only when every field's text is non-empty; a single empty field makes it
            // false. It is re-evaluated on every change in any field.
            Observable.combineLatest(observablelist, Function<Array<Any>, Boolean> {
                var allTextSame = true
                for (b in it) {
                    if (!TextUtils.isEmpty(b as CharSequence)) {
                        allTextSame = true
                    } else {
                        allTextSame = false
                        break
                    }
                }
                allTextSame
            }).subscribe { text ->
                if (text) {
                    // Each field's value is bound under its variable name with spaces removed: the
                    // line "v 0" and the text "12" define v0 = 12.0.
                    var index = 0
                    for (editText in editTextlist) {
                        var variableValue = editText.text.toString().trim()

                        // A lone sign or decimal point is a number still being typed, so it is
                        // treated as 0 rather than as text that does not parse. Any other
                        // unparsable text also falls back to 0.0.
                        if(variableValue== "+" || variableValue== "-" || variableValue== "."){
                            variableValue = "0"
                        }
                         jsContext.property(inputVariables[index].replace(" ",""), variableValue.toDoubleOrNull() ?: 0.0)
                        index++
                    }
                    // df truncates to at most three decimals, so 3.14159 becomes 3.141 and 2.9999
                    // becomes 3. df1 is scientific with up to three decimals and the default
                    // half-even rounding.
                    val df =  DecimalFormat("#.###")
                    val df1 =  DecimalFormat("#.###E0")
                    df.roundingMode = RoundingMode.DOWN
                    val calResultUnits = item.resultUnits.split("\n")
                    // Spaces are stripped from the whole script before splitting, and line i
                    // computes result i.
                    val resultCalculation = item.resultCalculationJavascript.replace(" ","").split("\n")
                    // split always returns at least one element, so the first result is always
                    // computed.
                    if(calResultTitle.isNotEmpty()){
                        val result = jsContext.evaluateScript(resultCalculation[0])
                        var resultValue =  df.format(result?.toNumber())
                        // Double.toString uses exponent form for magnitudes of 10^7 and above or
                        // below 10^-3, and the scientific format is used then: 12345678 prints as
                        // 1.235E7.
                        if(result?.toNumber().toString().contains("E")){
                            resultValue =  df1.format(result?.toNumber())
                        }
                        // The matching units line is appended after a space.
                        if(calResultUnits.isNotEmpty()){
                            resultValue += " ${calResultUnits[0]}"
                        }
                        // A result that formats as NaN, for example from 0/0 in the script, leaves
                        // the value blank.
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResultsValue).text= if(resultValue.contains("NaN")) "" else resultValue
                    }

                    if(calResultTitle.size >= 2){
                        val result1 = jsContext.evaluateScript(resultCalculation[1])
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults1).visibility = View.VISIBLE
                        var resultValue1 =  df.format(result1?.toNumber())
                        if(result1?.toNumber().toString().contains("E")){
                            resultValue1 =  df1.format(result1?.toNumber())
                        }
                        if(calResultUnits.size>= 2){
                            resultValue1 += " ${calResultUnits[1]}"
                        }
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResults1Value).text= if(resultValue1.contains("NaN")) "" else resultValue1
                    }

                    if(calResultTitle.size >= 3){
                        val result2 = jsContext.evaluateScript(resultCalculation[2])
                        viewHolder.itemView.findViewById<LinearLayout>(R.id.linearResults2).visibility = View.VISIBLE
                        var resultValue2 =  df.format(result2?.toNumber())
                        if(result2?.toNumber().toString().contains("E")){
                            resultValue2 =  df1.format(result2?.toNumber())
                        }
                        if(calResultUnits.size>= 3){
                            resultValue2 += " ${calResultUnits[2]}"
                        }
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResults2Value).text= if(resultValue2.contains("NaN")) "" else resultValue2
                    }

                } else {
                    // Any empty field clears all three values; the checks skip setting text that
                    // is already empty.
                    if(viewHolder.itemView.findViewById<TextView>(R.id.tvResultsValue).text.isNotEmpty()){
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResultsValue).text =""
                    }

                    if(viewHolder.itemView.findViewById<TextView>(R.id.tvResults1Value).text.isNotEmpty()){
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResults1Value).text =""
                    }
                    if(viewHolder.itemView.findViewById<TextView>(R.id.tvResults2Value).text.isNotEmpty()){
                        viewHolder.itemView.findViewById<TextView>(R.id.tvResults2Value).text =""
                    }

                }
            }

        }
    }

    /**
     * Inflates one description row. The LaTeX view is filled only when the entry has LaTeX, and
     * then centered at font size 22.
     */
    private fun addFormulaLayout(formula: FormulasItem, formulaDesc: FormulaDescription, paramsLayout: LinearLayout): View {
        val feildTitle = layoutInflater.inflate(R.layout.row_formula_desc, paramsLayout, false)
        feildTitle.findViewById<AppCompatTextView>(R.id.tvDesc).text = formulaDesc.desc
        if (formulaDesc.latex != null) {
            feildTitle.findViewById<KatexView>(R.id.tvFormula).settings.setDefaultFontSize(22)
            feildTitle.findViewById<KatexView>(R.id.tvFormula).setText(Utils.getCenteredString(formulaDesc.latex!!))
        }
        return feildTitle
    }

    /**
     * Adds the row's field and its text-change stream to the shared lists together, keeping both
     * lists index-aligned. The hint goes on the TextInputLayout, not on the field.
     */
    private fun addBackLayoutFeilds(inputHint: String, inputsLayout: LinearLayout): View {
        val feilds = layoutInflater.inflate(R.layout.row_calculation_input, inputsLayout, false)
        editTextlist.add(feilds.findViewById<TextInputEditText>(R.id.etInputValue))
        observablelist.add(RxTextView.textChanges(feilds.findViewById<TextView>(R.id.etInputValue)))
        feilds.findViewById<TextInputLayout>(R.id.etInputField).hint = inputHint
        return feilds
    }

    /**
     * A single view type serves all positions.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.formula_row_body
    }

    /**
     * Holds the collapsed title views and the flip view for one card.
     */
    inner class ColorItemLargeHeaderViewHolder(view: View) : CardStackView.ViewHolder(view) {
        var cardView: CardView = view.findViewById(R.id.titleCardView)
        var imgFavouriteIcon: ImageView = view.findViewById(R.id.imgFavouriteIcon)
        var imgDescFavouriteIcon: ImageView = view.findViewById(R.id.imgDescFavouriteIcon)
        var imgCalcFavouriteIcon: ImageView = view.findViewById(R.id.imgCalcFavouriteIcon)
        var txtFormulaName: TextView = view.findViewById(R.id.txtFormulaName)
        var mTextTitle: TextView = view.findViewById(R.id.text_list_card_title)
        var cLayout: ConstraintLayout = view.findViewById(R.id.layout)
        var mContainerContent: ConstraintLayout = view.findViewById(R.id.bottomView)
        var topLine: View = view.findViewById(R.id.topLine)
        var mLayout: FlipView = view.findViewById(R.id.easyFlipView)
        var globalView = view

        /**
         * Whatever the argument, the flip view is reset to its front face without animation.
         */
        override fun onItemExpand(expand: Boolean) {
            mLayout.flipSilently(false)
        }

        /**
         * The reset runs when a card starts opening and when it finishes closing, so every card
         * opens on its front face.
         */
        override fun onAnimationStateChange(state: Int, willBeSelect: Boolean) {
            super.onAnimationStateChange(state, willBeSelect)
            if (state == CardStackView.ANIMATION_STATE_START && willBeSelect) {
                onItemExpand(true)
            }
            if (state == CardStackView.ANIMATION_STATE_END && !willBeSelect) {
                onItemExpand(false)
            }
        }

        fun onBind(data: FormulasItem, position: Int) {

            // Only the last card gets extra bottom spacing: a 7 dp bottom margin and a bottom
            // padding of the _17sdp dimension divided by density. Its layout height is also
            // reduced by 24 dp in pixels; at density 2 that is 24 * 2 + 0.5 = 48.5, truncated to
            // 48 px.
            if (itemCount - 1 == position) {
                val params: ViewGroup.MarginLayoutParams = cardView.getLayoutParams() as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, Utils.convertDpToPixel(7f, context).toInt())

                val textSize = context.getResources().getDimension(R.dimen._17sdp) / context.getResources().getDisplayMetrics().density
                cLayout.setPadding(0, 0, 0, textSize.toInt())

                val dimen = 24 * context.getResources().getDisplayMetrics().density + 0.5f



                cLayout.layoutParams.height = (cLayout.layoutParams.height - dimen.toInt())

                cardView.requestLayout()
            }
            txtFormulaName.text = data.cardName

            // The title star reflects the stored flag on every bind.
            if (data.isFavourite){
                imgFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.selected_star))
            }else{
                imgFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.star))
            }
            // Tapping the back star forwards to the description star, which forwards to the title
            // star. The flag is therefore already toggled when these lines re-read it, and all
            // three icons end in the same state.
            imgCalcFavouriteIcon.setOnClickListener {
                imgDescFavouriteIcon.performClick()
                if (data.isFavourite){
                    imgCalcFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_star))
                }else{
                    imgCalcFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star))
                }
            }
            imgDescFavouriteIcon.setOnClickListener {
                imgFavouriteIcon.performClick()
                if (data.isFavourite){
                    imgDescFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_star))
                    imgCalcFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_star))
                }else{
                    imgDescFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star))
                    imgCalcFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star))
                }
            }
            // The only place the flag changes: it is flipped, and the listener gets true when a
            // favourite was removed and false when one was added. The item is then written to the
            // database.
            imgFavouriteIcon.setOnClickListener {
                if (data.isFavourite){
                    imgFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.star))
                    data.isFavourite = false
                    favouriteClickListener(data, true)
                }else{
                    imgFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.selected_star))
                    data.isFavourite = true
                    favouriteClickListener(data, false)
                }
               MecDatabase.instance.formulasDao().update(data)

            }

        }

    }
}

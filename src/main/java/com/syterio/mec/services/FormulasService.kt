package com.syterio.mec.services

import com.syterio.mec.api.MEC_API
import com.syterio.mec.api.response.Categories
import com.syterio.mec.api.response.FormulaDescription
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.api.response.FormulasList
import com.syterio.mec.api.response.Parameter
import com.syterio.mec.dashboard.DashboardActivity
import com.syterio.mec.database.CategoryWithFormulas
import com.syterio.mec.database.MecDatabase

import io.reactivex.schedulers.Schedulers

class FormulasService {

    fun getFormulas(activity: DashboardActivity, completionHandler: (List<CategoryWithFormulas>?, String?) -> Unit) {

        fetchDataFromServer(activity, completionHandler)
        println("DB before..before " + Thread.currentThread())
        MecDatabase.instance.categoryDao().getCategoryWithFormulas().observe(activity, androidx.lifecycle.Observer {
            println("DB after..before " + Thread.currentThread())

            for (formulas in it) {
                if (formulas.formulasList == null || formulas.formulasList.isEmpty()) {
                    MecDatabase.instance.categoryDao().delete(formulas.categories)
                }
            }

            if (it != null && it.isNotEmpty()) {
                completionHandler(it, null)
            }
        })
    }

    fun fetchDataFromServer(activity: DashboardActivity, completionHandler: (List<CategoryWithFormulas>?, String?) -> Unit) {

        val mecRemoteService = MEC_API.Factory.create()
        mecRemoteService.getFormulas().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ it: FormulasList ->

                    val formulas = it.formulas ?: return@subscribe

                    // Keep only records found on one side, either in the DB or on the server
                    val localFormulas = MecDatabase.instance.formulasDao().getFormulas()
                    val mergedList = localFormulas.plus(formulas)

                    val groupedByID = mergedList.groupBy { it.id }

                    val mapFiltered = groupedByID.filterValues { it.size == 1 }

                    val mapsToList = arrayListOf<FormulasItem>()

                    for ((key, value) in mapFiltered) {
                        mapsToList.addAll(value)
                    }

                    if (formulas.size >= 0 && mapsToList.isNotEmpty()) {

                        // Category

                        for (element in mapsToList) {
                            val category = MecDatabase.instance.categoryDao().getCategoryWithFormula(element.book)
                            if (category != null && (category.formulasList.size == 1 || category.formulasList.isEmpty())) {
                                MecDatabase.instance.categoryDao().delete(category.categories)
                            }

                            // Formulas
                            val formula = MecDatabase.instance.formulasDao().getFormula(element.id)
                            if (formula != null) {
                                MecDatabase.instance.formulasDao().delete(formula)
                            }
                        }
                    }

                    for (formulasItem in formulas) { // Parse the Formula and make a list

                        formulasItem.let {

                            // Skip formulas without a category
                            if (it.book.isEmpty()) {
                                return@let
                            }

                            it.formulaDetails = getFormulaDescription(it.formula)

                            // Remove whitespace
                            it.inputFields = getInputFields(it.inputVariables.trim(), it.inputUnits.trim())

                            println("DB Service after..before " + Thread.currentThread())
                            println("Jordan..before " + formulas.size)

                            if (MecDatabase.instance.categoryDao().getCategory(it.book) == null) {
                                MecDatabase.instance.categoryDao().add(Categories(it.book))
                            }

                            val formula = MecDatabase.instance.formulasDao().getFormula(it.id)
                            if (formula != null) {
                                it.isFavourite = formula.isFavourite
                                MecDatabase.instance.formulasDao().update(it)
                                println("Jordan formula update " + Unit)
                            } else {
                                val formulaID = MecDatabase.instance.formulasDao().add(it)
                                println("Jordan formula added " + " " + formulaID)
                            }
                        }
                    }
                }, {
                })
    }

    private fun getFormulaDescription(formula: String): ArrayList<FormulaDescription> {
        val contentArray: List<String> = formula.split("$")

        val formulaDescriptions = mutableListOf<FormulaDescription>()
        var index = 0
        var formulaName = ""
        var formulaDescription: String? = null
        val parameters = arrayListOf<Parameter>()

        // Multiple formula descriptions
        if (contentArray.size > 3) {
            for (element in contentArray) {
                if (index % 2 == 0) {
                    formulaName = element
                } else {
                    formulaDescription = "$$" + element + "$$"
                    formulaDescriptions.add(FormulaDescription(formulaName, formulaDescription, arrayListOf<Parameter>()))
                }
                index++
            }
        } else { // Single formula description

            if (contentArray.isNotEmpty())
                formulaName = contentArray[0].trim()

            if (contentArray.size >= 2)
                formulaDescription = "$$" + contentArray[1] + "$$"

            if (contentArray.size == 3)
            {

                val text1 = contentArray[2].trim()
                val array = text1.split("\n")

                for (element in array) {
                    val vairableArray = element.split("|")

                    if (vairableArray.size == 2) {
                        val variable = "$$" + vairableArray[0] + "$$"
                        val value = vairableArray[1]
                        val param = Parameter(variable, value)
                        parameters.add(param)
                    }
                }
            }

            formulaDescriptions.add(
                FormulaDescription(
                    desc = formulaName,
                    latex = formulaDescription,
                    parameters = parameters
                )
            )
        }


        return formulaDescriptions as ArrayList<FormulaDescription>
    }

    fun getInputFields(variables: String, units: String)
            : ArrayList<String> {
        val variablesArray = variables.split("\n")
        val unitsArray = units.split("\n")

        if (variablesArray.size == unitsArray.size) {

            var i = 0
            val inputVariables = arrayListOf<String>()
            for (element in variablesArray) {
                if (unitsArray[i] != "-" && unitsArray[i].isNotEmpty()) {
                    inputVariables.add(element.trim() + " (" + unitsArray[i] + ")")
                } else {
                    inputVariables.add(element.trim())
                }

                i += 1
            }

            return inputVariables
        }

        return ArrayList(variables.split("\n"))

    }



}

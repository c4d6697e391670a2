/*
 * Parses SQL text with the foundationdb SQLParser and walks the statement tree. Bind parameters
 * and the columns compared with them become input columns, and selected expressions become output
 * columns, in a caller-supplied SQLColumnList. Each public analyse method handles one statement
 * kind and reads the SelectNode the parser attaches; analyseSelectNode covers the result columns,
 * then WHERE, then HAVING. analyseComplexCase recurses through expressions, returning a column
 * name or parameter number from a leaf and -1 otherwise, so an enclosing operator can pair a
 * column with the parameter compared to it. Names that cannot be read from the tree come from
 * getDefaultName. Its static counter is shared by every call and never reset, so those names keep
 * rising across statements.
 */
package com.zalroren.database;

import com.foundationdb.sql.StandardException;
import com.foundationdb.sql.parser.AggregateNode;
import com.foundationdb.sql.parser.BinaryOperatorNode;
import com.foundationdb.sql.parser.ColumnReference;
import com.foundationdb.sql.parser.CursorNode;
import com.foundationdb.sql.parser.DeleteNode;
import com.foundationdb.sql.parser.InListOperatorNode;
import com.foundationdb.sql.parser.InsertNode;
import com.foundationdb.sql.parser.JavaToSQLValueNode;
import com.foundationdb.sql.parser.JavaValueNode;
import com.foundationdb.sql.parser.MethodCallNode;
import com.foundationdb.sql.parser.ParameterNode;
import com.foundationdb.sql.parser.ResultColumn;
import com.foundationdb.sql.parser.ResultColumnList;
import com.foundationdb.sql.parser.ResultSetNode;
import com.foundationdb.sql.parser.RowConstructorNode;
import com.foundationdb.sql.parser.SQLParser;
import com.foundationdb.sql.parser.SQLToJavaValueNode;
import com.foundationdb.sql.parser.SelectNode;
import com.foundationdb.sql.parser.StatementNode;
import com.foundationdb.sql.parser.SubqueryNode;
import com.foundationdb.sql.parser.TableName;
import com.foundationdb.sql.parser.TernaryOperatorNode;
import com.foundationdb.sql.parser.UpdateNode;
import com.foundationdb.sql.parser.ValueNode;
import com.foundationdb.sql.parser.ValueNodeList;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

public class SQLAnalyser {

    /**
     * Suffix counter for generated names; arg0, arg1 and so on follow in the order they are
     * generated, across all statements analysed in the process.
     */
    private static int count = 0;

    private SQLAnalyser() {
        // the class is not meant to be instantiated
    }

    /**
     * Runs the SELECT example and prints the input and output columns gathered for it.
     */
    public static void main(String[] args) throws StandardException {
        SQLColumnList columnList = new SQLColumnList("selectME");
        String SelectSQL = "SELECT TEST.A.ID AS CC, TEST.A.NAME AS DD FROM TEST.A HAVING sum(id)>300";
        String insertSQL = "INSERT INTO person\n" + "( Id, Name, age )\n"
                + "VALUES ( ?, ?, ? )";
        String updateSQL = "UPDATE A SET ID = ?, NAME = ?";
        analyseSELECT(SelectSQL, columnList);
        System.out.println(columnList);
    }

    /**
     * public method
     * 
     * @param SQL
     * @param columnList
     * @return the given column list
     * @throws StandardException
     */
    public static SQLColumnList analyseSELECT(String SQL,
            SQLColumnList columnList) throws StandardException {
        SQLParser parser = new SQLParser();
        StatementNode stmt = parser.parseStatement(SQL);
        stmt.treePrint();
        // Other statement kinds, or a result set that is not a SelectNode, leave columnList
        // unchanged, and it is returned as given.
        if (stmt instanceof CursorNode) {
            CursorNode cursorNode = (CursorNode) stmt;
            ResultSetNode resultSetNode = cursorNode.getResultSetNode();
            if (resultSetNode == null) {
                return columnList;
            } else if (resultSetNode instanceof SelectNode) {
                analyseSelectNode(resultSetNode, columnList);
            }
        }
        return columnList;
    }

    /**
     * Reads only the WHERE and HAVING clauses of the SelectNode under a DELETE, so parameters
     * compared there become inputs; a statement that is not a DeleteNode adds nothing.
     */
    public static void analyseDELETE(String SQL, SQLColumnList inputColumns)
            throws StandardException {
        SQLParser parser = new SQLParser();
        StatementNode stmt = parser.parseStatement(SQL);
        if (stmt instanceof DeleteNode) {
            DeleteNode deleteNode = (DeleteNode) stmt;
            ResultSetNode resultSetNode = deleteNode.getResultSetNode();
            if (resultSetNode instanceof SelectNode) {
                SelectNode selectNode = (SelectNode) resultSetNode;
                ValueNode valueNode = selectNode.getWhereClause();
                analyseComplexCase(inputColumns, valueNode);
                ValueNode havingNode = selectNode.getHavingClause();
                analyseComplexCase(inputColumns, havingNode);
            }
        }
    }

    public static void analyseINSERT(String SQL, SQLColumnList inputColumns)
            throws StandardException {
        SQLParser parser = new SQLParser();
        StatementNode stmt = parser.parseStatement(SQL);
        stmt.treePrint();
        if (stmt instanceof InsertNode) {
            InsertNode insertNode = (InsertNode) stmt;
            // Target column names in declared order, matched to VALUES entries by position: for
            // INSERT INTO person (Id, Name, age) VALUES (?, ?, ?), the three parameters are
            // recorded under the names of the three target columns.
            List<String> columnNameList = Lists.newArrayList();
            ResultColumnList columnList = insertNode.getTargetColumnList();
            // Without an explicit column list, a parameter value gets a generated name.
            if (columnList != null) {
                for (ResultColumn column : columnList) {
                    columnNameList.add(column.getName());
                }
            }
            ResultSetNode resultSetNode = insertNode.getResultSetNode();
            ResultColumnList paraLists = resultSetNode.getResultColumns();
            for (int index = 0; index < paraLists.size(); index++) {
                ResultColumn column = paraLists.get(index);
                ValueNode valueNode = column.getExpression();
                // analyseComplexCase returns a parameter number only for a bare parameter, so only
                // those entries are named here; a column name or -1 is skipped, though nested
                // expressions may add columns on their own.
                Object result = analyseComplexCase(inputColumns, valueNode);
                if (result instanceof Integer) {
                    Integer position = (Integer) result;
                    if (position != -1) {
                        inputColumns.addSQLColumn(index < columnNameList.size()
                                ? columnNameList.get(index) : getDefaultName());
                    }
                }
            }
            // For INSERT with a SELECT source, the query is also walked, so its selected columns
            // become outputs and its WHERE and HAVING parameters become inputs.
            if (resultSetNode instanceof SelectNode) {
                analyseSelectNode(resultSetNode, inputColumns);
            }
        }
    }

    /**
     * Uses the same SelectNode walk as a query, so whatever the parser places in that node's
     * result columns, WHERE and HAVING is recorded.
     */
    public static void analyseUPDATE(String SQL, SQLColumnList inputColumns)
            throws StandardException {
        SQLParser parser = new SQLParser();
        StatementNode stmt = parser.parseStatement(SQL);
        stmt.treePrint();
        if (stmt instanceof UpdateNode) {
            UpdateNode updateNode = (UpdateNode) stmt;
            ResultSetNode resultSetNode = updateNode.getResultSetNode();
            if (resultSetNode instanceof SelectNode) {
                analyseSelectNode(resultSetNode, inputColumns);
            }
        }
    }

    /** private part ***/
    private static void analyseSelectNode(ResultSetNode resultSetNode,
            SQLColumnList inputColumns) {
        // Callers check for SelectNode first; any other node would make this cast throw
        // ClassCastException.
        SelectNode selectNode = (SelectNode) resultSetNode;
        // deal output column
        ResultColumnList columnList = selectNode.getResultColumns();
        // Result columns are handled before WHERE and HAVING, so inputs found in the select list
        // get the lowest indexes.
        for (ResultColumn column : columnList) {
            analyseResultColumn(column, inputColumns);
        }

        ValueNode valueNode = selectNode.getWhereClause();
        // A null WHERE or HAVING matches none of the instanceof tests in analyseComplexCase, so an
        // absent clause adds nothing.
        analyseComplexCase(inputColumns, valueNode);

        ValueNode havingNode = selectNode.getHavingClause();
        analyseComplexCase(inputColumns, havingNode);
    }

    /**
     * Sorts a select-list entry by expression kind. A parameter becomes both an output and an
     * input column, and a column reference becomes an output, table-qualified when a table is
     * given. An aggregate becomes an output named like sum__, a method call becomes a generated
     * output plus inputs for its parameters, and anything else goes through analyseComplexCase.
     */
    private static void analyseResultColumn(ResultColumn column,
            SQLColumnList inputInfos) {
        ValueNode valueNode = column.getExpression();
        if (valueNode instanceof ParameterNode) {
            inputInfos.addOutputColumn(column.getName());
            ColumnReference reference = column.getReference();
            // With no reference or no table name, the input keeps the bare column name; otherwise
            // it is prefixed, so table T and column C give T.C.
            TableName tableNameNode = reference == null ? null : reference.getTableNameNode();
            String tableName = null;
            if (tableNameNode != null) {
                tableName = tableNameNode.getFullTableName();
            }
            if (Strings.isNullOrEmpty(tableName)) {
                inputInfos.addSQLColumn(column.getName());
            } else {
                inputInfos.addSQLColumn(tableName + "." + column.getName());
            }
        } else if (valueNode instanceof JavaToSQLValueNode) {
            JavaValueNode javaValueNode = ((JavaToSQLValueNode) valueNode)
                    .getJavaValueNode();
            analyseJavaValueNode(javaValueNode, inputInfos);
        } else if (valueNode instanceof ColumnReference) {
            TableName tableNameNode = ((ColumnReference) valueNode)
                    .getTableNameNode();
            String tableName = null;
            if (tableNameNode != null)
                tableName = tableNameNode.getFullTableName();

            if (Strings.isNullOrEmpty(tableName))
                inputInfos.addOutputColumn(column.getName());
            else
                inputInfos.addOutputColumn(tableName + "." + column.getName());
        } else if (valueNode instanceof AggregateNode) {
            String name = ((AggregateNode) valueNode).getAggregateName();
            if (Strings.isNullOrEmpty(name)) {
                name = getDefaultName();
            } else {
                name = translateFunctionColumn(name, false);
            }
            inputInfos.addOutputColumn(name);
        } else {
            analyseComplexCase(inputInfos, valueNode);
        }
    }

    /**
     * Records a method-call argument: a parameter with no column name gets an argN name, and one
     * with a table name becomes table.column; node kinds other than parameters and nested calls
     * are ignored.
     */
    private static void analyseValueNode(ValueNode valueNode,
            SQLColumnList inputColumns) {
        if (valueNode instanceof ParameterNode) {
            String tableName = valueNode.getTableName();
            String columnName = valueNode.getColumnName();
            if (Strings.isNullOrEmpty(columnName)) {
                columnName = getDefaultName();
            } else if (!Strings.isNullOrEmpty(tableName)) {
                columnName = tableName + "." + columnName;
            }
            inputColumns.addSQLColumn(columnName);
        } else if (valueNode instanceof JavaToSQLValueNode) {
            JavaValueNode javaValueNode = ((JavaToSQLValueNode) valueNode)
                    .getJavaValueNode();
            analyseJavaValueNode(javaValueNode, inputColumns);
        }
    }

    private static void analyseJavaValueNode(JavaValueNode javaValueNode,
            SQLColumnList inputColumns) {
        // Every method call, with or without arguments, adds one generated output column for its
        // result; arguments wrapping SQL values are then checked for parameters. Other Java value
        // nodes add nothing.
        if (javaValueNode instanceof MethodCallNode) {
            JavaValueNode[] parameters = ((MethodCallNode) javaValueNode)
                    .getMethodParameters();
            if (parameters.length == 0) {
                inputColumns.addOutputColumn(getDefaultName());
                return;
            } else {
                inputColumns.addOutputColumn(getDefaultName());
                for (JavaValueNode valueNode : parameters) {
                    if (valueNode instanceof SQLToJavaValueNode) {
                        ValueNode paraValueNode = ((SQLToJavaValueNode) valueNode)
                                .getSQLValueNode();
                        analyseValueNode(paraValueNode, inputColumns);
                    }
                }
            }

        }
    }

    /**
     * simple logic, if the branch has no leaf with possible user input; the
     * branch can be omitted Otherwise the branch will be returned
     * 
     * @param inputColumns
     * @param valueNode
     * @return the parameter number or column name of a leaf, the function
     *         column name of an aggregate over a column; -1 otherwise
     */
    private static Object analyseComplexCase(SQLColumnList inputColumns,
            ValueNode valueNode) {
        if (valueNode instanceof BinaryOperatorNode) {
            BinaryOperatorNode operatorNode = (BinaryOperatorNode) valueNode;
            ValueNode leftNode = operatorNode.getLeftOperand();
            ValueNode rightNode = operatorNode.getRightOperand();
            // Both sides are walked before the pairing check, so nested expressions record their
            // own columns first.
            Object leftValue = analyseComplexCase(inputColumns, leftNode);
            Object rightValue = analyseComplexCase(inputColumns, rightNode);
            // A column on the left compared with a parameter on the right records the column as
            // input: for ID = ? the left returns ID and the right a parameter number, so ID is
            // added, while a constant on the right returns -1 and adds nothing.
            if (leftValue instanceof String && rightValue instanceof Integer
                    && !rightValue.equals(-1)) {
                inputColumns.addSQLColumn(leftValue.toString());
            }
        } else if (valueNode instanceof TernaryOperatorNode) {
            TernaryOperatorNode operatorNode = (TernaryOperatorNode) valueNode;
            // Receiver and left operand are paired the same way as a binary operator's two sides;
            // the right operand is not walked.
            ValueNode leftNode = operatorNode.getReceiver();
            ValueNode rightNode = operatorNode.getLeftOperand();
            Object leftValue = analyseComplexCase(inputColumns, leftNode);
            Object rightValue = analyseComplexCase(inputColumns, rightNode);
            if (leftValue instanceof String && rightValue instanceof Integer
                    && !rightValue.equals(-1)) {
                inputColumns.addSQLColumn(leftValue.toString());
            }
            // Each ternary expression also adds one generated output column.
            inputColumns.addOutputColumn(getDefaultName());
        } else if (valueNode instanceof ParameterNode) {
            return ((ParameterNode) valueNode).getParameterNumber();
        } else if (valueNode instanceof ColumnReference) {
            return ((ColumnReference) valueNode).getSQLColumnName();
        } else if (valueNode instanceof JavaToSQLValueNode) {
            JavaValueNode javaValueNode = ((JavaToSQLValueNode) valueNode)
                    .getJavaValueNode();
            analyseJavaValueNode(javaValueNode, inputColumns);
        } else if (valueNode instanceof SubqueryNode) {
            ResultSetNode resultSetNode = ((SubqueryNode) valueNode)
                    .getResultSet();
            if (resultSetNode instanceof SelectNode) {
                analyseSelectNode(resultSetNode, inputColumns);
            }
        } else if (valueNode instanceof InListOperatorNode) {
            // complex part
            RowConstructorNode rightList = ((InListOperatorNode) valueNode)
                    .getRightOperandList();
            // Only the list to the right of IN is walked: a parameter item gets a generated input
            // name, and a column item is recorded under its own name.
            ValueNodeList valueNodeList = rightList.getNodeList();
            for (ValueNode nodeInList : valueNodeList) {
                Object result = analyseComplexCase(inputColumns, nodeInList);
                if (result instanceof Integer && !result.equals(-1)) {
                    inputColumns.addSQLColumn(getDefaultName());
                } else if (result instanceof String) {
                    inputColumns.addSQLColumn(result.toString());
                }
            }
        } else if (valueNode instanceof AggregateNode) {
            // An unnamed aggregate gets an argN input name; a named one is turned into a
            // lower-case name with two trailing underscores, so SUM gives sum__.
            String name = ((AggregateNode) valueNode).getAggregateName();
            if (Strings.isNullOrEmpty(name)) {
                name = getDefaultName();
            } else {
                ValueNode operand = ((AggregateNode) valueNode).getOperand();
                // Over a column, the function name is returned without recording anything, leaving
                // the enclosing comparison to pair it: sum(id) > ? then adds sum__ as input, while
                // sum(id) > 300 adds nothing.
                Object operRst = analyseComplexCase(inputColumns, operand);
                if (operRst instanceof String) {
                    return translateFunctionColumn(name, true);
                }
                // Over anything else, such as a parameter or an expression, the function name is
                // added as input directly and -1 is returned.
                name = translateFunctionColumn(name, true);
            }
            inputColumns.addSQLColumn(name);

        }
        // Every node kind not returned above, null included, ends at -1, which callers treat as no
        // input to pair.
        return -1;
    }

    /**
     * Post-increment, so the first call gives arg0 and the next arg1.
     */
    private static String getDefaultName() {
        return "arg" + count++;
    }

    /**
     * Keeps the text before the first opening parenthesis, lower-cases it and appends two
     * underscores: Count(*) gives count__, and MAX gives max__.
     */
    public static String translateFunctionColumn(String columnName,
            boolean forIncome) {
        int index = columnName.indexOf("(");
        if (index == -1) {
            return columnName.toLowerCase() + "__";
        }
        return columnName.substring(0, index).toLowerCase() + "__";
    }
}

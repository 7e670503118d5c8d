-- workoutlog.sql: source of the bundled assets/workoutlog.db read by
-- com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper (activities, activity and profile
-- questionnaires, learn library).
--
-- Build: sqlite3 workoutlog.db < workoutlog.sql
--
-- WorkoutLogDBOpenHelper.open() copies the asset named workoutlog.db (its DATABASE_NAME) into the
-- app's databases directory and opens it with SQLiteDatabase.openDatabase(...,
-- NO_LOCALIZED_COLLATORS), so no android_metadata table is needed. The member's own data is not
-- kept here: workouts are in WorkoutData.db (WorkoutDataOpenHelper) and questionnaire answers in
-- QuestionResponse.db.
--
-- The same file (zipped, see DownloadWorkoutLogDBService) is what the server offers as a newer
-- copy; it must keep Learn_Category non-empty, which is what WorkoutLogDBOpenHelper.validate checks.
--
-- Conventions the code relies on:
--  * flags read with getString(...).equals("True") (StartNewPage, ShowCategoryHeader,
--    HasUnitOfMeasure) are the text 'True' or 'False' and never NULL;
--  * CategoryDescription is never NULL (the set entry screen compares it);
--  * AndroidOptions and UnitOfMeasure hold '|'-separated choices;
--  * question 60 is the duration the workout summary totals for cardio activities;
--  * questionnaire forms have top-level sections (ParentCategoryId 0) whose child categories hold
--    the questions (ProfileActivity shows the questions whose parent is the section);
--  * learn categories 18 and 19 are the two top-level groups the learn screens colour.

PRAGMA user_version = 1;

-- ------------------------------------------------------------------ activities

CREATE TABLE WL_ActivityType (
    TypeId INTEGER PRIMARY KEY,
    TypeName TEXT NOT NULL
);
INSERT INTO WL_ActivityType (TypeId, TypeName) VALUES
    (1, 'Cardio'),
    (2, 'Strength');

CREATE TABLE WL_BodyArea (
    BodyAreaID INTEGER PRIMARY KEY,
    Description TEXT NOT NULL
);
INSERT INTO WL_BodyArea (BodyAreaID, Description) VALUES
    (1, 'Chest'),
    (2, 'Back'),
    (3, 'Shoulders'),
    (4, 'Biceps'),
    (5, 'Triceps'),
    (6, 'Legs'),
    (7, 'Glutes'),
    (8, 'Core');

-- FormId names the questionnaire answered for each set: 101 cardio, 102 weights,
-- 103 bodyweight repetitions, 104 timed hold.
CREATE TABLE WL_Activity (
    ActivityId INTEGER PRIMARY KEY,
    Description TEXT NOT NULL,
    TypeId INTEGER NOT NULL REFERENCES WL_ActivityType (TypeId),
    FormId INTEGER NOT NULL
);
INSERT INTO WL_Activity (ActivityId, Description, TypeId, FormId) VALUES
    (1, 'Treadmill', 1, 101),
    (2, 'Elliptical', 1, 101),
    (3, 'Stationary Bike', 1, 101),
    (4, 'Rowing Machine', 1, 101),
    (5, 'Stair Climber', 1, 101),
    (6, 'Outdoor Run', 1, 101),
    (20, 'Bench Press', 2, 102),
    (21, 'Squat', 2, 102),
    (22, 'Deadlift', 2, 102),
    (23, 'Shoulder Press', 2, 102),
    (24, 'Lat Pulldown', 2, 102),
    (25, 'Bicep Curl', 2, 102),
    (26, 'Leg Press', 2, 102),
    (27, 'Seated Row', 2, 102),
    (28, 'Triceps Pushdown', 2, 102),
    (29, 'Walking Lunge', 2, 102),
    (40, 'Push-up', 2, 103),
    (41, 'Pull-up', 2, 103),
    (42, 'Crunch', 2, 103),
    (43, 'Plank', 2, 104);

CREATE TABLE WL_ActivityBodyArea (
    ActivityId INTEGER NOT NULL REFERENCES WL_Activity (ActivityId),
    BodyAreaID INTEGER NOT NULL REFERENCES WL_BodyArea (BodyAreaID),
    PRIMARY KEY (ActivityId, BodyAreaID)
);
INSERT INTO WL_ActivityBodyArea (ActivityId, BodyAreaID) VALUES
    (20, 1), (20, 5),
    (21, 6), (21, 7),
    (22, 2), (22, 6), (22, 7),
    (23, 3),
    (24, 2), (24, 4),
    (25, 4),
    (26, 6),
    (27, 2),
    (28, 5),
    (29, 6), (29, 7),
    (40, 1), (40, 5),
    (41, 2), (41, 4),
    (42, 8),
    (43, 8);

-- ------------------------------------------------------------------ questionnaires

CREATE TABLE WLQ_ResponseDataType (
    ResponseDataTypeId INTEGER PRIMARY KEY,
    ResponseDataTypeDescription TEXT NOT NULL
);
INSERT INTO WLQ_ResponseDataType (ResponseDataTypeId, ResponseDataTypeDescription) VALUES
    (1, 'Text'),
    (2, 'Date'),
    (3, 'Integer'),
    (4, 'Decimal'),
    (5, 'Time');

-- Ids are the input controls QuestionAdapter and WorkoutEnterSetAdapter build.
CREATE TABLE WLQ_ResponseFormatType (
    ResponseFormatTypeId INTEGER PRIMARY KEY,
    ResponseFormatTypeDescription TEXT NOT NULL,
    DataTypeId INTEGER NOT NULL REFERENCES WLQ_ResponseDataType (ResponseDataTypeId)
);
INSERT INTO WLQ_ResponseFormatType (ResponseFormatTypeId, ResponseFormatTypeDescription, DataTypeId) VALUES
    (1, 'Limited Choice', 1),
    (2, 'Limited Choice with Buttons - single select', 1),
    (3, 'Plain Text', 1),
    (5, 'Integer', 3),
    (6, 'Slider', 3),
    (7, 'Picker', 1),
    (8, 'Decimal', 4),
    (9, 'Date Time', 2),
    (10, 'Date', 2),
    (11, 'Time', 5),
    (12, 'Limited Choice with Buttons - multi select', 1),
    (13, 'Duration', 5);

CREATE TABLE WLQ_ResponseSet (
    ResponseSetId INTEGER PRIMARY KEY,
    ResponseSetDescription TEXT NOT NULL,
    AndroidResponseFormatTypeId INTEGER NOT NULL REFERENCES WLQ_ResponseFormatType (ResponseFormatTypeId),
    MaxThatCanBeSelected INTEGER NOT NULL DEFAULT 0,
    DefaultValue TEXT NOT NULL DEFAULT '',
    AndroidOptions TEXT NOT NULL DEFAULT '',
    HasUnitOfMeasure TEXT NOT NULL DEFAULT 'False',
    UnitOfMeasure TEXT NOT NULL DEFAULT '',
    DefaultUnitOfMeasure TEXT NOT NULL DEFAULT ''
);
INSERT INTO WLQ_ResponseSet (ResponseSetId, ResponseSetDescription, AndroidResponseFormatTypeId, MaxThatCanBeSelected,
                             DefaultValue, AndroidOptions, HasUnitOfMeasure, UnitOfMeasure, DefaultUnitOfMeasure) VALUES
    (1, 'Yes or No', 1, 1, '', 'Yes|No', 'False', '', ''),
    (2, 'Free text', 3, 0, '', '', 'False', '', ''),
    (3, 'Whole number', 5, 0, '', '', 'False', '', ''),
    (4, 'Body weight', 8, 0, '', '', 'True', 'lbs|kg', 'lbs'),
    (5, 'Height', 5, 0, '', '', 'True', 'in|cm', 'in'),
    (6, 'Scale of 1 to 10', 6, 0, '5', '1|10', 'False', '', ''),
    (7, 'Activity level', 7, 1, '', 'Sedentary|Lightly active|Moderately active|Very active', 'False', '', ''),
    (8, 'Date', 10, 0, '', '', 'False', '', ''),
    (9, 'Fitness goals', 12, 5, '', 'Lose weight|Build muscle|Improve endurance|Increase flexibility|Reduce stress', 'False', '', ''),
    (10, 'Duration', 13, 0, '', '', 'False', '', ''),
    (11, 'Distance', 8, 0, '', '', 'True', 'mi|km', 'mi'),
    (12, 'Calories', 5, 0, '', '', 'False', '', ''),
    (13, 'Repetitions', 5, 0, '', '', 'False', '', ''),
    (14, 'Lifted weight', 8, 0, '', '', 'True', 'lbs|kg', 'lbs'),
    (15, 'Days per week', 7, 1, '', '0|1|2|3|4|5|6|7', 'False', '', ''),
    (16, 'Percent', 8, 0, '', '', 'True', '%', '%'),
    (17, 'Heart rate', 5, 0, '', '', 'True', 'bpm', 'bpm'),
    (18, 'Length', 8, 0, '', '', 'True', 'in|cm', 'in');

CREATE TABLE WLQ_Question (
    QuestionId INTEGER PRIMARY KEY,
    QuestionText TEXT NOT NULL,
    ResponseSetId INTEGER NOT NULL REFERENCES WLQ_ResponseSet (ResponseSetId)
);
INSERT INTO WLQ_Question (QuestionId, QuestionText, ResponseSetId) VALUES
    -- activity sets
    (60, 'Duration', 10),
    (61, 'Distance', 11),
    (62, 'Calories', 12),
    (63, 'Reps', 13),
    (64, 'Weight', 14),
    -- fitness and pro results questionnaires
    (1, 'Date of birth', 8),
    (2, 'Height', 5),
    (3, 'Weight', 4),
    (4, 'Do you have any injuries or medical conditions we should know about?', 1),
    (5, 'If yes, please describe them.', 2),
    (6, 'How active are you today?', 7),
    (7, 'How many days a week do you work out?', 15),
    (8, 'What are your fitness goals?', 9),
    (9, 'How motivated are you to reach your goals?', 6),
    (10, 'Have you worked with a personal trainer before?', 1),
    (11, 'What would make your training a success for you?', 2),
    (12, 'How many hours do you sleep on a typical night?', 3),
    -- fitness evaluation
    (20, 'Body weight', 4),
    (21, 'Body fat', 16),
    (22, 'Waist', 18),
    (23, 'Resting heart rate', 17),
    (24, 'Push-ups in one minute', 3),
    (25, 'Sit-ups in one minute', 3),
    (26, 'Plank hold', 10),
    (27, 'Sit and reach', 18),
    (28, 'Trainer notes', 2);

CREATE TABLE WLQ_FormType (
    FormTypeId INTEGER PRIMARY KEY,
    FormTypeDescription TEXT NOT NULL,
    SEQ INTEGER NOT NULL
);
INSERT INTO WLQ_FormType (FormTypeId, FormTypeDescription, SEQ) VALUES
    (1, 'Workout Activity', 3),
    (5, 'Fitness Evaluations', 1),
    (6, 'Questionnaire(s)', 2);

CREATE TABLE WLQ_Form (
    FormId INTEGER PRIMARY KEY,
    FormDescription TEXT NOT NULL,
    FormTypeId INTEGER NOT NULL REFERENCES WLQ_FormType (FormTypeId),
    SEQ INTEGER NOT NULL
);
INSERT INTO WLQ_Form (FormId, FormDescription, FormTypeId, SEQ) VALUES
    (2, 'Pro Results Questionnaire', 6, 1),
    (3, 'Fitness Evaluation', 5, 1),
    (4, 'Fitness Questionnaire', 6, 2),
    (101, 'Cardio', 1, 1),
    (102, 'Weights', 1, 2),
    (103, 'Bodyweight', 1, 3),
    (104, 'Timed Hold', 1, 4);

-- CategorySeq orders the questions of a whole form.
CREATE TABLE WLQ_Category (
    CategoryId INTEGER PRIMARY KEY,
    FormId INTEGER NOT NULL REFERENCES WLQ_Form (FormId),
    ParentCategoryId INTEGER NOT NULL DEFAULT 0,
    CategoryDescription TEXT NOT NULL,
    CategorySeq INTEGER NOT NULL,
    StartNewPage TEXT NOT NULL DEFAULT 'False',
    ShowCategoryHeader TEXT NOT NULL DEFAULT 'False'
);
INSERT INTO WLQ_Category (CategoryId, FormId, ParentCategoryId, CategoryDescription, CategorySeq, StartNewPage, ShowCategoryHeader) VALUES
    -- activity forms: one category holding the set questions
    (1011, 101, 0, 'Cardio', 1, 'False', 'False'),
    (1021, 102, 0, 'Weights', 1, 'False', 'False'),
    (1031, 103, 0, 'Bodyweight', 1, 'False', 'False'),
    (1041, 104, 0, 'Timed Hold', 1, 'False', 'False'),
    -- form 2: sections 21 and 22
    (21, 2, 0, 'About You', 1, 'True', 'True'),
    (211, 2, 21, 'Personal', 2, 'False', 'True'),
    (212, 2, 21, 'Health', 3, 'False', 'True'),
    (22, 2, 0, 'Your Training', 4, 'True', 'True'),
    (221, 2, 22, 'Goals', 5, 'False', 'True'),
    (222, 2, 22, 'Experience', 6, 'False', 'True'),
    -- form 4: sections 41 to 43
    (41, 4, 0, 'About You', 1, 'True', 'True'),
    (411, 4, 41, 'Personal', 2, 'False', 'True'),
    (412, 4, 41, 'Health', 3, 'False', 'True'),
    (42, 4, 0, 'Activity', 4, 'True', 'True'),
    (421, 4, 42, 'Current Activity', 5, 'False', 'True'),
    (43, 4, 0, 'Goals', 6, 'True', 'True'),
    (431, 4, 43, 'Fitness Goals', 7, 'False', 'True'),
    -- form 3: sections 31 and 32
    (31, 3, 0, 'Measurements', 1, 'True', 'True'),
    (311, 3, 31, 'Body', 2, 'False', 'True'),
    (32, 3, 0, 'Fitness Tests', 3, 'True', 'True'),
    (321, 3, 32, 'Strength and Endurance', 4, 'False', 'True'),
    (322, 3, 32, 'Flexibility', 5, 'False', 'True'),
    (323, 3, 32, 'Notes', 6, 'False', 'True');

CREATE TABLE WLQ_CategoryQuestion (
    CategoryId INTEGER NOT NULL REFERENCES WLQ_Category (CategoryId),
    QuestionId INTEGER NOT NULL REFERENCES WLQ_Question (QuestionId),
    CategoryQuestionSeq INTEGER NOT NULL,
    Required INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (CategoryId, QuestionId)
);
INSERT INTO WLQ_CategoryQuestion (CategoryId, QuestionId, CategoryQuestionSeq, Required) VALUES
    (1011, 60, 1, 0), (1011, 61, 2, 0), (1011, 62, 3, 0),
    (1021, 63, 1, 0), (1021, 64, 2, 0),
    (1031, 63, 1, 0),
    (1041, 60, 1, 0),
    (211, 1, 1, 1), (211, 2, 2, 0), (211, 3, 3, 0),
    (212, 4, 1, 1), (212, 5, 2, 0), (212, 12, 3, 0),
    (221, 8, 1, 1), (221, 9, 2, 0), (221, 11, 3, 0),
    (222, 10, 1, 0), (222, 7, 2, 0),
    (411, 1, 1, 1), (411, 2, 2, 0), (411, 3, 3, 0),
    (412, 4, 1, 1), (412, 5, 2, 0),
    (421, 6, 1, 1), (421, 7, 2, 0), (421, 12, 3, 0),
    (431, 8, 1, 1), (431, 9, 2, 0),
    (311, 20, 1, 0), (311, 21, 2, 0), (311, 22, 3, 0), (311, 23, 4, 0),
    (321, 24, 1, 0), (321, 25, 2, 0), (321, 26, 3, 0),
    (322, 27, 1, 0),
    (323, 28, 1, 0);

-- ------------------------------------------------------------------ learn library

-- Top-level groups have ParentCategoryID 0; the learn list shows their children, and a child
-- lists its own content.
CREATE TABLE Learn_Category (
    CategoryID INTEGER PRIMARY KEY,
    ParentCategoryID INTEGER NOT NULL DEFAULT 0,
    CategoryName TEXT NOT NULL,
    Description TEXT NOT NULL DEFAULT '',
    IsSectionHeader INTEGER NOT NULL DEFAULT 0,
    StartNewPage INTEGER NOT NULL DEFAULT 0,
    Icon TEXT NOT NULL DEFAULT '',
    Image TEXT NOT NULL DEFAULT '',
    Seq INTEGER NOT NULL
);
INSERT INTO Learn_Category (CategoryID, ParentCategoryID, CategoryName, Description, IsSectionHeader, StartNewPage, Icon, Image, Seq) VALUES
    (18, 0, 'Exercise', 'Training tips for the gym floor', 1, 0, 'learn_exercise', '', 1),
    (19, 0, 'Nutrition', 'Eating and drinking for your training', 1, 0, 'learn_nutrition', '', 2),
    (181, 18, 'Strength Training', 'Getting stronger safely', 0, 1, 'learn_strength', '', 1),
    (182, 18, 'Cardio Training', 'Building endurance', 0, 1, 'learn_cardio', '', 2),
    (183, 18, 'Stretching', 'Mobility and recovery', 0, 1, 'learn_stretch', '', 3),
    (191, 19, 'Healthy Eating', 'Fuel for your workouts', 0, 1, 'learn_eating', '', 1),
    (192, 19, 'Hydration', 'Drinking enough', 0, 1, 'learn_hydration', '', 2);

CREATE TABLE Learn_Content (
    ContentID INTEGER PRIMARY KEY,
    IconName TEXT NOT NULL DEFAULT '',
    Title TEXT NOT NULL,
    Text TEXT NOT NULL
);
INSERT INTO Learn_Content (ContentID, IconName, Title, Text) VALUES
    (1, '', 'Warm up first',
     '<p><b>Warm up for 5 to 10 minutes</b> before lifting. Light cardio and a few easy sets of your first exercise raise your heart rate and loosen your joints.</p>'),
    (2, '', 'Sets and repetitions',
     '<p>For general strength, do <b>2 to 4 sets of 8 to 12 repetitions</b> with a weight that makes the last repetitions hard but keeps your form clean.</p><p>Rest 60 to 90 seconds between sets.</p>'),
    (3, '', 'Progressing safely',
     '<p>Add weight in small steps, about 5 percent, once you can finish every set with good form. Log your sets so you know what you lifted last time.</p>'),
    (4, '', 'How much cardio?',
     '<p>Aim for at least <b>150 minutes</b> of moderate cardio a week, for example 30 minutes on five days.</p>'),
    (5, '', 'Intervals',
     '<p>Alternate 1 minute hard with 2 minutes easy for 20 minutes. Intervals build fitness in less time than steady work.</p>'),
    (6, '', 'Stretch after training',
     '<p>Hold each stretch for <b>20 to 30 seconds</b> without bouncing, when your muscles are warm after your workout.</p>'),
    (7, '', 'Foam rolling',
     '<p>Roll slowly over tight areas for 30 to 60 seconds each. Avoid rolling directly over joints.</p>'),
    (8, '', 'Protein',
     '<p>Include a source of protein, such as eggs, fish, beans or yogurt, in each meal to help your muscles recover.</p>'),
    (9, '', 'Eating before a workout',
     '<p>A light meal with carbohydrates 1 to 3 hours before training gives you energy. Keep fat and fibre low right before exercise.</p>'),
    (10, '', 'Water through the day',
     '<p>Drink water regularly through the day and <b>before, during and after</b> your workout. Pale yellow urine is a good sign you are drinking enough.</p>');

CREATE TABLE Learn_CategoryContent (
    CategoryID INTEGER NOT NULL REFERENCES Learn_Category (CategoryID),
    ContentID INTEGER NOT NULL REFERENCES Learn_Content (ContentID),
    Seq INTEGER NOT NULL,
    PRIMARY KEY (CategoryID, ContentID)
);
INSERT INTO Learn_CategoryContent (CategoryID, ContentID, Seq) VALUES
    (181, 1, 1), (181, 2, 2), (181, 3, 3),
    (182, 4, 1), (182, 5, 2),
    (183, 6, 1), (183, 7, 2),
    (191, 8, 1), (191, 9, 2),
    (192, 10, 1);

-- ------------------------------------------------------------------ navigation

-- Items for WorkoutLogDBOpenHelper.getNavBarData / getHomePageParameters; no screen reads them
-- at present, so the table is empty.
CREATE TABLE Nav_Item (
    NavItemId INTEGER PRIMARY KEY,
    NavGroupId INTEGER NOT NULL,
    Platform INTEGER NOT NULL,
    StartVariant INTEGER NOT NULL,
    EndVariant INTEGER NOT NULL,
    Text TEXT NOT NULL,
    Action TEXT NOT NULL,
    IconName TEXT NOT NULL,
    Seq INTEGER NOT NULL
);
